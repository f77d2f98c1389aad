/*
 * Loads the cards of one group, given by id at construction, on a background thread.
 * loadInBackground waits for the remote service to be ready, subscribes to getCardGroup(groupId)
 * and returns the group's cards from the success callback, or null if the error callback runs
 * instead. Unlike CardGroupLoader, a start loads again only when there is no cached list or a
 * content change was recorded.
 */
package com.lordavia.tibeticenglish.ui.review;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.lordavia.e.service.BaseService;
import com.lordavia.e.service.LazyService;
import com.lordavia.framework.ServiceLocator;
import com.lordavia.tibeticenglish.core.CardRepository;
import com.lordavia.tibeticenglish.core.TranslateTaskRepository;
import com.lordavia.tibeticenglish.domain.Card;
import com.lordavia.tibeticenglish.domain.CardGroup;

import java.util.List;

import rx.functions.Action1;

/**
 * Loads all cards of one card group once the remote service is bound.
 */
public class CardLoader extends AsyncTaskLoader<List<Card>> {
    private final int groupId;

    private List<Card> cards;

    private LazyService<CardRepository> cardService;

    private LazyService<TranslateTaskRepository> remoteService;

    public CardLoader(Context context, int groupId) {
        super(context);
        this.groupId = groupId;
        cardService = ServiceLocator.getLazy("CARD_GROUP_SERVICE");
        remoteService = ServiceLocator.getLazy("REMOTE_SERVICE");
    }

    @Override
    public List<Card> loadInBackground() {
        ((BaseService) remoteService.get()).awaitReady();
        // The one-element array carries the value out of the anonymous callback; it stays null
        // unless the success callback has stored a list before the return.
        final List<Card>[] result = new List[1];
        cardService.get().getCardGroup(groupId).subscribe(new Action1<CardGroup>() {
            @Override
            public void call(CardGroup cardGroup) {
                result[0] = cardGroup.getCards();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
        return result[0];
    }

    @Override
    public void deliverResult(List<Card> data) {
        cards = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (cards != null) {
            deliverResult(cards);
        }
        // takeContentChanged also clears the recorded change, so one onContentChanged while
        // stopped causes exactly one reload here.
        if (takeContentChanged() || cards == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // Clearing cards makes the next start load again, since onStartLoading reloads whenever
        // nothing is cached.
        cards = null;
    }
}
