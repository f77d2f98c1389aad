/*
 * Turns translate tasks held by the remote task repository into History objects, and writes
 * deletions and favorite flags back to it. The task id serves as the history id throughout. Each
 * method returns an Observable that, when subscribed, calls the remote repository and relays its
 * result or error. A RemoteException raised while making that call also becomes onError. The lazy
 * service is looked up in the constructor, not in acquireStartLock as in the sibling repositories.
 * deleteHistories repeats deleteHistory per entry. saveFavorite and setFavorite both go through
 * the remote setFavorite but differ in what they emit.
 */
package com.lordavia.tibeticenglish.feedback;

import android.os.RemoteException;

import com.lordavia.framework.ServiceLocator;
import com.lordavia.e.service.DefaultService;
import com.lordavia.e.service.LazyService;
import com.lordavia.tibeticenglish.core.TranslateTaskRepository;
import com.lordavia.tibeticenglish.domain.History;
import com.lordavia.tibeticenglish.domain.Task;
import com.lordavia.tibeticenglish.domain.TranslateTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class HistoryRepository extends DefaultService implements com.lordavia.tibeticenglish.core.HistoryRepository {
    /**
     * Supplies the task list and the delete and favorite operations that every method here relies
     * on.
     */
    private LazyService<TranslateTaskRepository> remoteService;

    public HistoryRepository() {
        remoteService = ServiceLocator.getLazy("REMOTE_SERVICE");
    }

    /**
     * Each subscription fetches the full task list and emits one mapped list. An empty task list,
     * or one with no finished task, yields an empty list.
     */
    @Override
    public Observable<List<History>> getHistories() {
        return Observable.create(new Observable.OnSubscribe<List<History>>() {
            @Override
            public void call(final Subscriber<? super List<History>> subscriber) {
                try {

                    remoteService.get().getTasks().subscribe(new Action1<List<TranslateTask>>() {
                        @Override
                        public void call(List<TranslateTask> result) {

                            List<History> histories = new ArrayList<>();
                            for (int i = 0; i < result.size(); i++) {
                                TranslateTask task = result.get(i);
                                // Only tasks whose finished step is STEP_FINISHED are listed;
                                // all others are skipped.
                                if (task.getFinishedStep() == Task.STEP_FINISHED) {
                                    // The source text and both languages come from the task
                                    // parameters. The destination text comes from the task's
                                    // translate result.
                                    String srcText = task.getParams().getSrcText();
                                    int srcLang = task.getParams().getSrcLang();
                                    String dstText = task.getTranslateResult().getDstText();
                                    int dstLang = task.getParams().getDstLang();

                                    History history = new History();
                                    history.setDstText(dstText);
                                    history.setDstLang(dstLang);
                                    history.setSrcText(srcText);
                                    history.setSrcLang(srcLang);
                                    // The history id is the task id, which is what deleteHistory
                                    // and the favorite methods send back to the remote repository.
                                    history.setId(task.getId());
                                    history.setCreateTime(task.getCreateTime());
                                    history.setFavorite(task.isFavorite());
                                    histories.add(history);
                                }
                            }

                            // Reversed relative to getTasks order. For example, tasks A, B, C with
                            // B unfinished are emitted as C, A.
                            Collections.reverse(histories);
                            subscriber.onNext(histories);
                            subscriber.onCompleted();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            subscriber.onError(throwable);
                        }
                    });

                } catch (RemoteException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    @Override
    public Observable<History> deleteHistory(final History history) {
        // Deletes the task with the history's id and emits the passed history once that call
        // returns. The history itself is not altered.
        return Observable.create(new Observable.OnSubscribe<History>() {
            @Override
            public void call(final Subscriber<? super History> subscriber) {
                try {
                    // The remote task is addressed by the history id, which getHistories set from
                    // the task id.
                    remoteService.get().deleteTask(history.getId()).subscribe(new Action1<TranslateTask>() {
                        @Override
                        public void call(TranslateTask result) {
                            subscriber.onNext(history);
                            subscriber.onCompleted();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            subscriber.onError(throwable);
                        }
                    });
                } catch (RemoteException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Deletes one history at a time through deleteHistory, subscribed inside the loop. An error
     * for one entry reaches onError while the loop continues with the rest. An empty array emits
     * an empty list.
     */
    @Override
    public Observable<List<History>> deleteHistories(final History[] histories) {
        return Observable.create(new Observable.OnSubscribe<List<History>>() {
            @Override
            public void call(final Subscriber<? super List<History>> subscriber) {
                // Only histories whose delete emitted before the loop ends are in the emitted
                // list.
                final List<History> results = new ArrayList<>();
                for (int i = 0; i < histories.length; i++) {
                    deleteHistory(histories[i]).subscribe(new Action1<History>() {
                        @Override
                        public void call(History history) {
                            results.add(history);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            subscriber.onError(throwable);
                        }
                    });
                }

                subscriber.onNext(results);
                subscriber.onCompleted();
            }
        });
    }

    @Override
    public Observable<History> saveFavorite(final History history) {
        // Forwards the history's id and its current isFavorite() to setFavorite. Callers set
        // the flag first. The passed history is emitted, not the returned task.
        return Observable.create(new Observable.OnSubscribe<History>() {
            @Override
            public void call(final Subscriber<? super History> subscriber) {
                try {
                    // Emission waits for the remote setFavorite, so callers such as the card
                    // repository emit their card only after the flag is stored.
                    remoteService.get().setFavorite(history.getId(), history.isFavorite()).subscribe(new Action1<TranslateTask>() {
                        @Override
                        public void call(TranslateTask result) {
                            subscriber.onNext(history);
                            subscriber.onCompleted();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            subscriber.onError(throwable);
                        }
                    });
                } catch (RemoteException e) {
                    subscriber.onError(e);
                }

            }
        });
    }

    @Override
    public Observable<History> setFavorite(final int id, final boolean favorite) {
        // favorite is forwarded to setFavorite unchanged. A null task makes this emit a null
        // History followed by completion.
        return Observable.create(new Observable.OnSubscribe<History>() {
            @Override
            public void call(final Subscriber<? super History> subscriber) {
                try {
                    remoteService.get().setFavorite(id, favorite).subscribe(new Action1<TranslateTask>() {
                        @Override
                        public void call(TranslateTask task) {
                            // Mapping matches getHistories field for field, so a new History field
                            // must be copied in both places.
                            History history = null;
                            if (task != null) {
                                String srcText = task.getParams().getSrcText();
                                int srcLang = task.getParams().getSrcLang();

                                String dstText = task.getTranslateResult().getDstText();
                                int dstLang = task.getParams().getDstLang();

                                history = new History();
                                history.setDstText(dstText);
                                history.setDstLang(dstLang);
                                history.setSrcText(srcText);
                                history.setSrcLang(srcLang);
                                history.setId(task.getId());
                                history.setCreateTime(task.getCreateTime());
                                history.setFavorite(task.isFavorite());
                            }
                            // The History is rebuilt from the returned task, so its favorite value
                            // is task.isFavorite() as returned, not the favorite argument.
                            subscriber.onNext(history);
                            subscriber.onCompleted();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            subscriber.onError(throwable);
                        }
                    });
                } catch (RemoteException e) {
                    subscriber.onError(e);
                }
            }
        });
    }
}
