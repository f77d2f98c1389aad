/*
 * Stores and reads phrases through a PhraseDao that the remote task repository hands out. Each
 * method returns an Observable that does its DAO work when subscribed and turns a RemoteException
 * into onError. The service field is set in acquireStartLock, which must run before anything is
 * subscribed. savePhrases runs insertPhrase once per phrase and folds the outcomes into either one
 * list or one error.
 */
package com.lordavia.tibeticenglish.feedback;

import android.os.RemoteException;

import com.lordavia.framework.ServiceLocator;
import com.lordavia.e.service.DefaultService;
import com.lordavia.e.service.LazyService;
import com.lordavia.tibeticenglish.core.TranslateTaskRepository;
import com.lordavia.tibeticenglish.dao.PhraseDao;
import com.lordavia.tibeticenglish.domain.Phrase;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class PhraseRepository extends DefaultService implements com.lordavia.tibeticenglish.core.PhraseRepository {
    /**
     * Null until acquireStartLock runs; every DAO lookup goes through it.
     */
    private LazyService<TranslateTaskRepository> remoteService;

    @Override
    public void acquireStartLock() {
        super.acquireStartLock();
        remoteService = ServiceLocator.getLazy("REMOTE_SERVICE");
    }

    /**
     * Emits the same phrase object once insertPhrase returns. Each subscription inserts again.
     */
    public Observable<Phrase> insertPhrase(final Phrase phrase) {
        return Observable.create(new Observable.OnSubscribe<Phrase>() {
            @Override
            public void call(Subscriber<? super Phrase> subscriber) {
                try {
                    PhraseDao dao = remoteService.get().getDao(PhraseDao.class);
                    dao.insertPhrase(phrase);
                    subscriber.onNext(phrase);
                    subscriber.onCompleted();
                } catch (RemoteException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    @Override
    public Observable<List<Phrase>> savePhrases(final List<Phrase> phrases) {
        // Each insert is subscribed inside the loop, and the list is emitted right after it. Only
        // phrases whose insert emitted synchronously are included; if an insert failed, its error
        // is emitted instead. Empty input emits an empty list.
        return Observable.create(new Observable.OnSubscribe<List<Phrase>>() {
            @Override
            public void call(final Subscriber<? super List<Phrase>> subscriber) {
                final List<Phrase> results = new ArrayList<>();
                // A one-element array lets the anonymous callback record a failure, since captured
                // locals must be final. A later error overwrites an earlier one. If three phrases
                // are saved and the second and third fail, the third's error is reported while the
                // first stays inserted.
                final Throwable[] errors = new Throwable[1];
                for (int i = 0; i < phrases.size(); i++) {
                    insertPhrase(phrases.get(i)).subscribe(new Action1<Phrase>() {
                        @Override
                        public void call(Phrase phrase) {
                            results.add(phrase);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            errors[0] = throwable;
                        }
                    });
                }
                if (errors[0] != null) {
                    subscriber.onError(errors[0]);
                } else {
                    subscriber.onNext(results);
                    subscriber.onCompleted();
                }
            }
        });
    }

    @Override
    public Observable<List<Phrase>> getPhrases() {
        return Observable.create(new Observable.OnSubscribe<List<Phrase>>() {
            @Override
            public void call(Subscriber<? super List<Phrase>> subscriber) {
                try {
                    PhraseDao dao = remoteService.get().getDao(PhraseDao.class);
                    // Emits the list getAllPhrase returns directly; its order is whatever the DAO
                    // gives.
                    subscriber.onNext(dao.getAllPhrase());
                    subscriber.onCompleted();
                } catch (RemoteException e) {
                    subscriber.onError(e);
                }
            }
        });
    }
}
