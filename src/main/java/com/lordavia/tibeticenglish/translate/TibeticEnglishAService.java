/*
 * Runs translation requests one at a time in an Android bound service, and keeps the list of
 * translation tasks both in memory and in the database. onCreate opens the database helper, looks
 * up the translator and queues a load of stored tasks. translate saves a new pending task, adds it
 * to the list and, if no run is under way, starts processNextTask. Every task run, the startup
 * load and each queued delete go through one single-thread executor, so they happen in submission
 * order. Progress goes out two ways: each task's subjects receive the task after every change, and
 * weakly held observers receive the whole task list after adds, runs and deletes.
 */
package com.lordavia.tibeticenglish.translate;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.lordavia.framework.ServiceLocator;
import com.lordavia.e.service.LazyService;
import com.lordavia.tibeticenglish.core.Translator;
import com.lordavia.tibeticenglish.dao.AppSQLHelper;
import com.lordavia.tibeticenglish.dao.BaseDao;
import com.lordavia.tibeticenglish.dao.CardGroupDao;
import com.lordavia.tibeticenglish.dao.TranslateTaskDao;
import com.lordavia.tibeticenglish.domain.Task;
import com.lordavia.tibeticenglish.domain.TranslateParams;
import com.lordavia.tibeticenglish.domain.TranslateResult;
import com.lordavia.tibeticenglish.domain.TranslateTask;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;
import rx.subjects.Subject;

public class TibeticEnglishAService extends Service {
    /**
     * A single worker thread, so the startup load, each task run and each queued delete execute
     * strictly one after another in the order they were submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Shared between callers and the worker thread. The synchronized wrapper guards single calls
     * only, and observers receive this same list object rather than a copy.
     */
    private List<TranslateTask> tasks = Collections.synchronizedList(new ArrayList<TranslateTask>());
    /**
     * Held weakly so that a registered subject can be garbage-collected without being removed
     * first; notifyObservers skips cleared references.
     */
    private List<WeakReference<Subject>> observers = Collections.synchronizedList(new ArrayList<WeakReference<Subject>>());
    private LazyService<Translator> translatorHolder;
    /**
     * True from the moment a pending task is handed to the executor until a scan in
     * processNextTask finds none left. It is read and written only inside the synchronized
     * methods.
     */
    private boolean executing;
    private AppSQLHelper sqlHelper;
    private TranslateTaskDao taskDao;

    private static Logger logger() {
        return LoggerFactory.getLogger("TibeticEnglishAService");
    }

    public TibeticEnglishAService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sqlHelper = new AppSQLHelper(this);
        // sqlHelper must already be set here, because createDao passes it to each DAO constructor.
        taskDao = createDao(TranslateTaskDao.class);
        translatorHolder = ServiceLocator.getLazy("TRANSLATION_SERVICE");
        // The load is queued first on the worker, so stored tasks are loaded before any task run
        // queued later can start.
        loadTasks();
    }

    @Override
    public void onDestroy() {
        // shutdown stops new submissions but does not wait for queued work to finish.
        executor.shutdown();
        sqlHelper.close();
        super.onDestroy();
    }

    private void loadTasks() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                createDao(CardGroupDao.class).initFavoriteGroup();
                List<TranslateTask> tasks = taskDao.getAllTasks();
                TibeticEnglishAService.this.tasks.addAll(tasks);
            }
        });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder, but every binder hands back this same service instance.
        return new LocalBinder();
    }

    /**
     * The task is written to the database on the calling thread before it joins the in-memory
     * list. The subject attached here is removed from the task only after a result (step 3) is
     * delivered. It holds the service's lock, as processNextTask does, so a chain ending on the
     * worker cannot clear the flag after this call has found it set and skipped the start.
     */
    public synchronized Observable<TranslateTask> translate(final TranslateParams params) {
        TranslateTask task = new TranslateTask();
        task.setCreateTime(System.currentTimeMillis());
        task.setFinishedStep(Task.STEP_PENDING);
        task.setParams(params);
        insertTask(task);
        // A BehaviorSubject replays the latest task state to each new subscriber, so a caller that
        // subscribes after the pending notification still sees the current step.
        BehaviorSubject<TranslateTask> result = BehaviorSubject.create();
        task.addSubject(result);
        tasks.add(task);
        // Pushes the pending state into the subject now, before any worker step can change it.
        notifySubjects(task, false);
        notifyObservers();
        logger().debug(String.format("add translate task %d!", task.getId()));
        if (!executing) {
            processNextTask();
        }
        return result;
    }

    // Runs the first task still waiting (step 1), then schedules the next one after it.
    private synchronized void processNextTask() {
        // The scan starts at index 0, so the earliest pending task in list order wins. For
        // example, with [finished, pending A, pending B], A is scheduled; when A's run calls back
        // here, B is picked; the scan after that finds none and clears the flag.
        for (int i = 0; i < tasks.size(); i++) {
            final Task task = tasks.get(i);
            if (task.getFinishedStep() == Task.STEP_PENDING) {
                executing = true;
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        logger().debug(String.format("start run task %d!", task.getId()));
                        executeTask(task);
                        notifyObservers();
                        logger().debug(String.format("finish run task %d!", task.getId()));
                        // This re-enters under the service lock to pick the next task. It does so
                        // as soon as translateTask returns from subscribing, whether or not the
                        // translator has emitted yet.
                        processNextTask();
                    }
                });
                // Only one task is scheduled per call; the next one is chosen after this one's
                // run.
                return;
            }
        }
        executing = false;
    }

    private void executeTask(Task task) {
        translateTask((TranslateTask) task);
    }

    private int insertTask(TranslateTask task) {
        return taskDao.insertTask(task);
    }

    // Steps: 2 while translating, 3 once a result arrived, 4 on error.
    private void translateTask(final TranslateTask task) {
        task.setFinishedStep(Task.STEP_RUNNING);
        // The running step is stored before subscribers are told about it.
        taskDao.updateTranslateTaskStep(task);
        notifySubjects(task, false);
        // Both callbacks run on whatever thread the translator emits on. Each one updates the task
        // and its database row before notifying.
        translatorHolder.get().translate(task.getParams())
                .subscribe(new Action1<TranslateResult>() {
                    @Override
                    public void call(TranslateResult translateResult) {
                        int result = translateResult.getResult();
                        task.setFinishedStep(Task.STEP_FINISHED);
                        task.setResult(result);
                        task.setTranslateResult(translateResult);
                        taskDao.updateTranslateTaskResult(task);
                        notifySubjects(task, true);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        task.setFinishedStep(Task.STEP_FAILED);
                        taskDao.updateTranslateTaskStep(task);
                        // The failure reaches subscribers as a completed task that carries the
                        // error, not through onError, so subscribers have to check the task itself
                        // for an error.
                        notifyError(task, throwable);
                    }
                });
    }

    /**
     * With completed true, each subject gets the final task, then onCompleted, and is then
     * detached from the task. With false, it only gets the current state. Null entries are
     * skipped.
     */
    private void notifySubjects(TranslateTask task, boolean completed) {
        List<Subject> subjects = task.getSubjects();
        for (int i = 0; i < subjects.size(); i++) {
            Subject sub = subjects.get(i);
            if (sub != null) {
                sub.onNext(task);
                if (completed) {
                    sub.onCompleted();
                    task.removeSubject(sub);
                }
            }
        }
    }

    private void notifyError(TranslateTask task, Throwable throwable) {
        task.setError(throwable);
        List<Subject> subjects = task.getSubjects();
        for (int i = 0; i < subjects.size(); i++) {
            Subject sub = subjects.get(i);
            if (sub != null) {
                sub.onNext(task);
                sub.onCompleted();
            }
        }
    }

    /**
     * Sends the whole shared task list, not a single task, to every observer whose reference is
     * still live.
     */
    private void notifyObservers() {
        for (int i = 0; i < observers.size(); i++) {
            WeakReference<Subject> reference = observers.get(i);
            if (reference != null && reference.get() != null) {
                reference.get().onNext(tasks);
            }
        }
    }

    /**
     * Nothing is read until subscription. Each subscriber gets the live list as it is at that
     * moment, followed by completion.
     */
    public Observable<List<TranslateTask>> getTasks() {
        return Observable.create(new Observable.OnSubscribe<List<TranslateTask>>() {
            @Override
            public void call(Subscriber<? super List<TranslateTask>> subscriber) {
                subscriber.onNext(tasks);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Lazy like getTasks: the removal happens on the subscribing thread, and only once subscribed.
     * The list entry and the observers are updated at once, while the database delete is queued
     * behind any work already on the worker. If no task matches the id, the list is unchanged and
     * null is emitted.
     */
    public Observable<TranslateTask> deleteTask(final int id) {
        return Observable.create(new Observable.OnSubscribe<TranslateTask>() {
            @Override
            public void call(Subscriber<? super TranslateTask> subscriber) {
                final TranslateTask task = findTask(id);
                tasks.remove(task);
                notifyObservers();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        taskDao.deleteTranslateTask(task);
                    }
                });
                subscriber.onNext(task);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Linear search by id that returns the first match, or null.
     */
    private TranslateTask findTask(int id) {
        for (int i = 0; i < tasks.size(); i++) {
            TranslateTask task = tasks.get(i);
            if (task.getId() == id) {
                return task;
            }
        }
        return null;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Builds a DAO through its constructor that takes a SQLiteOpenHelper and hands it the shared
     * helper, so this is valid only after onCreate. Any reflection failure is printed and null is
     * returned; for example, a DAO class without that constructor yields null.
     */
    public <T extends BaseDao> T createDao(Class<T> cls) {
        try {
            return cls.getDeclaredConstructor(SQLiteOpenHelper.class).newInstance(sqlHelper);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Updates memory and the database on the subscribing thread. An unknown id skips both updates
     * and emits null.
     */
    public Observable<TranslateTask> setFavorite(final int id, final boolean favorite) {
        return Observable.create(new Observable.OnSubscribe<TranslateTask>() {
            @Override
            public void call(Subscriber<? super TranslateTask> subscriber) {
                TranslateTask task = findTask(id);
                if (task != null) {
                    task.setFavorite(favorite);
                    taskDao.updateFavoriteState(task);
                }
                subscriber.onNext(task);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * For local binding: clients in the same process cast the binder and call getService to reach
     * this instance directly.
     */
    public class LocalBinder extends Binder {
        public TibeticEnglishAService getService() {
            return TibeticEnglishAService.this;
        }
    }
}
