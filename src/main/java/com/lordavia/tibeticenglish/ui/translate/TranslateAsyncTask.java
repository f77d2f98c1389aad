/*
 * Starts one translation task on the remote service and passes its step changes to a
 * TranslateCallback. doInBackground only creates the task and subscribes. Each step update is then
 * handled on the main thread through observeOn, possibly after the AsyncTask itself has finished.
 * The pending step stores the task so onCancelled can cancel it, and the later steps become
 * progress, result or error calls.
 */
package com.lordavia.tibeticenglish.ui.translate;

import android.os.AsyncTask;
import android.os.RemoteException;

import com.lordavia.framework.ServiceLocator;
import com.lordavia.e.service.LazyService;
import com.lordavia.tibeticenglish.core.TranslateTaskRepository;
import com.lordavia.tibeticenglish.domain.Task;
import com.lordavia.tibeticenglish.domain.TranslateParams;
import com.lordavia.tibeticenglish.domain.TranslateResult;
import com.lordavia.tibeticenglish.domain.TranslateTask;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;

/**
 * 翻译异步任务
 */

public class TranslateAsyncTask extends AsyncTask<TranslateParams, Void, Void> {
	private Observable<TranslateTask> taskObservable;
	private LazyService<TranslateTaskRepository> remoteService;
	private boolean cancelled;
	private TranslateTask currentTask;
	private TranslateCallback callback;
	/**
	 * Last step already handled, compared against the step of each emission.
	 */
	private int deliveredStep;


	public TranslateAsyncTask() {
		remoteService = ServiceLocator.getLazy("REMOTE_SERVICE");
	}

	@Override
	protected Void doInBackground(TranslateParams... params) {
		return translate(params);
	}

	protected Void translate(TranslateParams... params) {
		// A cancel that comes before the background work starts stops here, before any task is
		// created.
		if (cancelled) return null;
		try {
			taskObservable = remoteService.get().createTask(params[0]);
			taskObservable
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<TranslateTask>() {
						@Override
						public void call(TranslateTask task) {
							int step = task.getFinishedStep();
							// The service emits the same task object at each step and the step is
							// read here later, so one already handled is not handled again.
							if (step == deliveredStep) return;
							deliveredStep = step;
							// A cancel that came after translate returned finds the AsyncTask finished, so
							// Android never calls onCancelled; it runs here, at the task's next step.
							if (isCancelled() && !cancelled) onCancelled();

							switch (step) {
								case Task.STEP_PENDING:
									// A cancel that arrived before the task reached pending cannot
									// reach it through currentTask, so the task is cancelled here
									// instead.
									if (cancelled) {
										task.cancel();
									} else {
										currentTask = task;
										if (callback != null)
											callback.onTaskReady();
									}
									break;
								default:
									// Without a callback set, running, finished and failed updates
									// are dropped and are not replayed later.
									if (callback != null) {
										switch (step) {
											case Task.STEP_RUNNING:
												callback.onProgress();
												break;
											case Task.STEP_FINISHED://成功
												callback.onResult(task.getTranslateResult());
												break;
											case Task.STEP_FAILED://失败
												callback.onError(task.getError());
												break;
										}
									}
							}
						}
					});
		} catch (RemoteException e) {
			// A RemoteException while creating the task is only printed, and no callback is told.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		cancelled = true;
		if (currentTask != null) {
			currentTask.cancel();
		}
	}

	public void setCallback(TranslateCallback callback) {
		this.callback = callback;
	}

	public interface TranslateCallback {
		void onTaskReady();

		void onResult(TranslateResult result);

		void onError(Throwable error);

		void onProgress();
	}
}
