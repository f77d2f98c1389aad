/*
 * Manages flashcards and card groups stored behind DAOs that the remote translate-task service
 * hands out. Each operation is returned as an Observable whose work runs on the subscribing thread
 * when it is subscribed. Card changes that touch group FAVORITE_ID are paired with a favorite-flag
 * update on the history service. In those paths the card is emitted only after that update reports
 * success, so the group and the flag move together. Batch methods subscribe the single-item
 * methods in a loop and collect what those emit. acquireStartLock must run before any returned
 * Observable is subscribed, because both service fields stay null until then.
 */
package com.lordavia.tibeticenglish.feedback;

import android.os.RemoteException;

import com.lordavia.framework.ServiceLocator;
import com.lordavia.e.service.DefaultService;
import com.lordavia.e.service.LazyService;
import com.lordavia.tibeticenglish.core.HistoryRepository;
import com.lordavia.tibeticenglish.core.TranslateTaskRepository;
import com.lordavia.tibeticenglish.dao.CardDao;
import com.lordavia.tibeticenglish.dao.CardGroupDao;
import com.lordavia.tibeticenglish.domain.Card;
import com.lordavia.tibeticenglish.domain.CardGroup;
import com.lordavia.tibeticenglish.domain.History;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Implements the core card repository contract. addHistoryToGroup and addCardToGroup are extra
 * public methods that carry no override.
 */
public class CardRepository extends DefaultService implements com.lordavia.tibeticenglish.core.CardRepository {
    /**
     * Source of CardDao and CardGroupDao. A RemoteException from getDao or from a DAO call is
     * routed to onError by every single-item method.
     */
    private LazyService<TranslateTaskRepository> remoteService;
    /**
     * Writes history favorite flags. In the favorite paths, its success or failure decides whether
     * the subscriber gets the card or the error.
     */
    private LazyService<HistoryRepository> historyService;

    /**
     * Both fields are assigned here, after the parent's start lock, rather than at construction.
     * Subscribing any Observable below before this has run reaches a null field.
     */
    @Override
    public void acquireStartLock() {
        super.acquireStartLock();
        remoteService = ServiceLocator.getLazy("REMOTE_SERVICE");
        historyService = ServiceLocator.getLazy("HISTORY_SERVICE");
    }

    @Override
    public Observable<CardGroup> createCardGroup(final String name) {
        // The work repeats per subscription: subscribing twice calls insertCardGroup twice, each
        // time with a fresh CardGroup.
        return Observable.create(new Observable.OnSubscribe<CardGroup>() {
            @Override
            public void call(Subscriber<? super CardGroup> subscriber) {

                try {
                    CardGroupDao dao = remoteService.get().getDao(CardGroupDao.class);
                    // Only the name is set before the insert. Any id or card list on the emitted
                    // group is whatever insertCardGroup leaves on the object.
                    CardGroup group = new CardGroup();
                    group.setName(name);
                    dao.insertCardGroup(group);

                    subscriber.onNext(group);
                    subscriber.onCompleted();
                } catch (RemoteException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Persists only the name through updateCardGroupName. A changed card list on the group is not
     * written here, and the same object is emitted back.
     */
    @Override
    public Observable<CardGroup> saveCardGroup(final CardGroup group) {
        return Observable.create(new Observable.OnSubscribe<CardGroup>() {
            @Override
            public void call(Subscriber<? super CardGroup> subscriber) {
                try {
                    CardGroupDao dao = remoteService.get().getDao(CardGroupDao.class);
                    dao.updateCardGroupName(group);

                    subscriber.onNext(group);
                    subscriber.onCompleted();
                } catch (RemoteException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Removes only the card row. The favorite flag of the card's history is left as it is, unlike
     * in deleteHistoryCard.
     */
    @Override
    public Observable<Card> deleteCard(final Card card) {
        return Observable.create(new Observable.OnSubscribe<Card>() {
            @Override
            public void call(Subscriber<? super Card> subscriber) {
                try {
                    CardDao dao = remoteService.get().getDao(CardDao.class);
                    dao.deleteCard(card);

                    subscriber.onNext(card);
                    subscriber.onCompleted();
                } catch (RemoteException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Group FAVORITE_ID is the default group. The card is emitted only after the history update
     * below succeeds, and errors from that update reach this subscriber.
     */
    @Override
    public Observable<Card> addHistoryCard(final History history) {
        return Observable.create(new Observable.OnSubscribe<Card>() {
            @Override
            public void call(final Subscriber<? super Card> subscriber) {
                try {
                    final CardDao dao = remoteService.get().getDao(CardDao.class);
                    // FAVORITE_ID here must match setGroupId(FAVORITE_ID) below, or a second default
                    // card would be created for the same history on each call.
                    final Card card = dao.findCardWithHistoryGroupId(history.getId(), CardGroupDao.FAVORITE_ID);
                    // No default-group card exists for this history yet. A new card copies both
                    // languages and both texts from the history and records the history id as its
                    // link.
                    if (card == null) { // 添加到默认分组中
                        final Card newCard = new Card();

                        int srcLang = history.getSrcLang();
                        String srcText = history.getSrcText();
                        int dstLang = history.getDstLang();
                        String dstText = history.getDstText();

                        newCard.setDstLang(dstLang);
                        newCard.setDstTxt(dstText);
                        newCard.setSrcLang(srcLang);
                        newCard.setSrcTxt(srcText);
                        newCard.setHistoryId(history.getId());
                        newCard.setGroupId(CardGroupDao.FAVORITE_ID);
                        // The insert happens before the flag update, so if saveFavorite fails, the
                        // card stays inserted while the subscriber receives the error.
                        dao.insertCard(newCard);

                        // The flag must be set before saveFavorite, which reads
                        // history.isFavorite() and forwards it with the id.
                        history.setFavorite(true);
                        historyService.get().saveFavorite(history).subscribe(new Action1<History>() {
                            @Override
                            public void call(History history) {
                                subscriber.onNext(newCard);
                                subscriber.onCompleted();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                subscriber.onError(throwable);
                            }
                        });
                    } else {
                        // A card is already there, so nothing is inserted, but the flag is still
                        // saved. Calling twice for the same history inserts once and emits the
                        // stored card on the second call.
                        history.setFavorite(true);
                        historyService.get().saveFavorite(history).subscribe(new Action1<History>() {
                            @Override
                            public void call(History history) {
                                subscriber.onNext(card);
                                subscriber.onCompleted();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                subscriber.onError(throwable);
                            }
                        });
                    }
                } catch (RemoteException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Reverses addHistoryCard: the card row is removed first, then the flag is saved as false. If
     * saveFavorite fails, the card is already gone and the subscriber sees only the error. On
     * success, the emitted card is whatever removeCardByHistoryId returned.
     */
    @Override
    public Observable<Card> deleteHistoryCard(final History history) {
        return Observable.create(new Observable.OnSubscribe<Card>() {
            @Override
            public void call(final Subscriber<? super Card> subscriber) {
                try {
                    final CardDao dao = remoteService.get().getDao(CardDao.class);
                    final Card card = dao.removeCardByHistoryId(history.getId());
                    // Must precede saveFavorite, which forwards isFavorite() as the new flag
                    // value.
                    history.setFavorite(false);
                    historyService.get().saveFavorite(history).subscribe(new Action1<History>() {
                        @Override
                        public void call(History history) {
                            subscriber.onNext(card);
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
    public Observable<List<CardGroup>> getCardGroups(final int cardLimit) {
        // Issues one card query per group after the group query, so the cost grows with the group
        // count. cardLimit is passed to the DAO untouched. An empty group table emits an empty list.
        return Observable.create(new Observable.OnSubscribe<List<CardGroup>>() {
            @Override
            public void call(Subscriber<? super List<CardGroup>> subscriber) {
                try {
                    CardGroupDao dao = remoteService.get().getDao(CardGroupDao.class);
                    CardDao cardDao = remoteService.get().getDao(CardDao.class);
                    List<CardGroup> groups = dao.getAllGroups();
                    // Groups are filled in place, so the emitted list holds the very CardGroup
                    // objects getAllGroups returned, each now carrying its cards.
                    for (int i = 0; i < groups.size(); i++) {
                        CardGroup cardGroup = groups.get(i);
                        List<Card> cards = cardDao.getCardsByGroupId(cardGroup.getId(), cardLimit);
                        cardGroup.setCards(cards);
                    }
                    subscriber.onNext(groups);
                    subscriber.onCompleted();
                } catch (RemoteException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    @Override
    public Observable<CardGroup> deleteCardGroup(final CardGroup group) {
        // Only the cards already attached to the passed object are removed; nothing queries the
        // table for them. Pass a group loaded by getCardGroups or getCardGroup, or its cards stay
        // behind. A null card list removes only the group row.
        return Observable.create(new Observable.OnSubscribe<CardGroup>() {
            @Override
            public void call(Subscriber<? super CardGroup> subscriber) {
                try {
                    CardGroupDao dao = remoteService.get().getDao(CardGroupDao.class);
                    CardDao cardDao = remoteService.get().getDao(CardDao.class);
                    List<Card> cards = group.getCards();
                    if (cards != null) {
                        // For each attached card the DAO delete runs first. The deleteCard
                        // subscription that follows is what triggers clearing the favorite flag of
                        // that card's history.
                        for (int i = 0; i < cards.size(); i++) {
                            cardDao.deleteCard(cards.get(i));

                            final Card card = cards.get(i);
                            deleteCard(card).subscribe(new Action1<Card>() {
                                @Override
                                public void call(Card deletedCard) {
                                    // clear the favorite flag of the card's history; results are ignored
                                    historyService.get().setFavorite(card.getHistoryId(), false)
                                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<History>() {
                                        @Override
                                        public void call(History history) {
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                        }
                                    });
                                }
                            }, new Action1<Throwable>() {
                                // Failures in this per-card chain are dropped, and the loop
                                // continues with the next card.
                                @Override
                                public void call(Throwable throwable) {

                                }
                            });
                        }
                    }

                    // The group row is removed last, after the loop, whatever happened to the
                    // cards. Only a RemoteException thrown inside this try block reaches the
                    // subscriber.
                    dao.deleteCardGroup(group);

                    subscriber.onNext(group);
                    subscriber.onCompleted();
                } catch (RemoteException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    @Override
    public Observable<CardGroup> getCardGroup(final int groupId) {
        return Observable.create(new Observable.OnSubscribe<CardGroup>() {
            @Override
            public void call(Subscriber<? super CardGroup> subscriber) {
                try {
                    // A missing group row is replaced by a new empty CardGroup, yet cards are
                    // still looked up by groupId. For an unknown id 42, the subscriber gets a
                    // blank group holding whatever cards carry group id 42.
                    CardGroup cardGroup = remoteService.get().getDao(CardGroupDao.class).getCardGroup(groupId);
                    if (cardGroup == null) {
                        cardGroup = new CardGroup();
                    }
                    // -1 is the card limit this lookup passes to the DAO: no limit.
                    List<Card> cards = remoteService.get().getDao(CardDao.class).getCardsByGroupId(groupId, -1);
                    cardGroup.setCards(cards);
                    subscriber.onNext(cardGroup);
                    subscriber.onCompleted();
                } catch (RemoteException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Unlike addCardToGroup, this sets the history's favorite flag to true whatever the target
     * group is.
     */
    public Observable<Card> addHistoryToGroup(final History history, final CardGroup group) {
        return Observable.create(new Observable.OnSubscribe<Card>() {
            @Override
            public void call(final Subscriber<? super Card> subscriber) {
                try {
                    final CardDao dao = remoteService.get().getDao(CardDao.class);
                    // The card found for this history is removed before the new one is inserted. A
                    // history with a card in group 2 that is added to group 5 therefore ends up
                    // moved, not copied.
                    Card existingCard = dao.findCardWithHistoryId(history.getId());
                    if (existingCard != null) {
                        dao.deleteCard(existingCard);
                    }

                    final Card card = new Card();

                    int srcLang = history.getSrcLang();
                    String srcText = history.getSrcText();
                    int dstLang = history.getDstLang();
                    String dstText = history.getDstText();

                    card.setDstLang(dstLang);
                    card.setDstTxt(dstText);
                    card.setSrcLang(srcLang);
                    card.setSrcTxt(srcText);
                    card.setHistoryId(history.getId());
                    card.setGroupId(group.getId());
                    // The insert precedes the favorite save, so a failed save leaves the new card
                    // in place and reports the error.
                    dao.insertCard(card);

                    // Set before saveFavorite because that call forwards isFavorite(). The new
                    // card is emitted only after it succeeds.
                    history.setFavorite(true);
                    historyService.get().saveFavorite(history).subscribe(new Action1<History>() {
                        @Override
                        public void call(History history) {
                            subscriber.onNext(card);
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
     * Histories are handled in list order, each through addHistoryToGroup subscribed inside the
     * loop. An error for one history is passed to onError while the loop carries on. An empty list
     * emits an empty list.
     */
    @Override
    public Observable<List<Card>> addHistoriesToGroup(final List<History> histories, final CardGroup cardGroup) {
        return Observable.create(new Observable.OnSubscribe<List<Card>>() {
            @Override
            public void call(final Subscriber<? super List<Card>> subscriber) {
                // Only cards emitted before the loop finishes are in the list that is emitted
                // after it.
                final List<Card> cards = new ArrayList<>();

                for (int i = 0; i < histories.size(); i++) {
                    addHistoryToGroup(histories.get(i), cardGroup).subscribe(new Action1<Card>() {
                        @Override
                        public void call(Card card) {
                            cards.add(card);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            subscriber.onError(throwable);
                        }
                    });
                }
                subscriber.onNext(cards);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Same loop shape as addHistoriesToGroup but per card through addCardToGroup, so each card
     * follows the insert, move and favorite rules there. Empty input emits an empty list.
     */
    @Override
    public Observable<List<Card>> moveCardsToGroup(final List<Card> cards, final CardGroup cardGroup) {
        return Observable.create(new Observable.OnSubscribe<List<Card>>() {
            @Override
            public void call(final Subscriber<? super List<Card>> subscriber) {
                final List<Card> cardResults = new ArrayList<>();

                for (int i = 0; i < cards.size(); i++) {
                    addCardToGroup(cards.get(i), cardGroup).subscribe(new Action1<Card>() {
                        @Override
                        public void call(Card card) {
                            cardResults.add(card);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            subscriber.onError(throwable);
                        }
                    });
                }
                subscriber.onNext(cardResults);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Places a card in a group, keeping the favorite flag of its history in step with group 1.
     * setFavorite(id, true) forwards favorite=true to the task repository. The card is emitted
     * after that call wherever it is made.
     */
    public Observable<Card> addCardToGroup(final Card card, final CardGroup group) {
        return Observable.create(new Observable.OnSubscribe<Card>() {
            @Override
            public void call(final Subscriber<? super Card> subscriber) {
                try {
                    final CardDao dao = remoteService.get().getDao(CardDao.class);
                    // The stored copy decides the path: no row means insert, otherwise its group
                    // id is compared with the target.
                    Card storedCard = dao.getCard(card.getId());

                    // Unknown card: it is inserted under the target group id. The history flag is
                    // written only when the target is FAVORITE_ID.
                    if (storedCard == null) {
                        card.setGroupId(group.getId()); // 要修改到新分组里
                        dao.insertCard(card);
                        if (group.getId() == CardGroupDao.FAVORITE_ID) { // 如果是默认分组，要更新收藏记录
                            historyService.get().setFavorite(card.getHistoryId(), true).subscribe(new Action1<History>() {
                                @Override
                                public void call(History result) {
                                    subscriber.onNext(card);
                                    subscriber.onCompleted();
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    subscriber.onError(throwable);
                                }
                            });
                        } else {
                            subscriber.onNext(card);
                            subscriber.onCompleted();
                        }
                    } else {
                        // Already in the target group: there is no write and no flag update. The
                        // passed card, not the stored one, is emitted.
                        if (storedCard.getGroupId() == group.getId()) {
                            subscriber.onNext(card);
                            subscriber.onCompleted();
                        } else if (storedCard.getGroupId() == CardGroupDao.FAVORITE_ID) {  // 默认分组里的卡片要收藏到其他分组
                            historyService.get().setFavorite(storedCard.getHistoryId(), true).subscribe(new Action1<History>() {
                                @Override
                                public void call(History result) {
                                    card.setGroupId(group.getId()); // 要修改到新分组里
                                    dao.updateCardGroup(card);
                                    subscriber.onNext(card);
                                    subscriber.onCompleted();
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    subscriber.onError(throwable);
                                }
                            });
                        } else {
                            // Between non-default groups, or into the default group, the group is
                            // updated first and the flag only if the target is FAVORITE_ID. For
                            // example, group 3 to group 5 is one update and an immediate emit,
                            // while group 3 to FAVORITE_ID also waits for setFavorite.
                            card.setGroupId(group.getId()); // 要修改到新分组里
                            dao.updateCardGroup(card);
                            if (group.getId() == CardGroupDao.FAVORITE_ID) { // 收藏到默认分组，要更新收藏记录
                                historyService.get().setFavorite(card.getHistoryId(), true).subscribe(new Action1<History>() {
                                    @Override
                                    public void call(History result) {
                                        subscriber.onNext(card);
                                        subscriber.onCompleted();
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        subscriber.onError(throwable);
                                    }
                                });
                            } else {
                                subscriber.onNext(card);
                                subscriber.onCompleted();
                            }
                        }
                    }
                } catch (RemoteException e) {
                    subscriber.onError(e);
                }
            }
        });
    }
}
