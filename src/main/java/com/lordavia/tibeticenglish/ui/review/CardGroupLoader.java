/*
 * Loads card groups on a background thread for CardGroupsFragment, which runs it as loader 3.
 * loadInBackground first blocks until the remote service reports ready, then subscribes to
 * getCardGroups(3) and returns whatever the success callback stored. deliverResult caches the list
 * in groups, so a later start can hand it out at once before loading again.
 */
package com.lordavia.tibeticenglish.ui.review;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.lordavia.e.service.BaseService;
import com.lordavia.e.service.LazyService;
import com.lordavia.framework.ServiceLocator;
import com.lordavia.tibeticenglish.core.CardRepository;
import com.lordavia.tibeticenglish.core.TranslateTaskRepository;
import com.lordavia.tibeticenglish.domain.CardGroup;

import java.util.List;

import rx.functions.Action1;

/**
 * Loads the card groups, each with its first few cards, once the remote service is bound.
 */
public class CardGroupLoader extends AsyncTaskLoader<List<CardGroup>> {
    private List<CardGroup> groups;

    private LazyService<CardRepository> cardService;

    private LazyService<TranslateTaskRepository> remoteService;

    public CardGroupLoader(Context context) {
        super(context);
        cardService = ServiceLocator.getLazy("CARD_GROUP_SERVICE");
        remoteService = ServiceLocator.getLazy("REMOTE_SERVICE");
    }

    @Override
    public List<CardGroup> loadInBackground() {
        ((BaseService) remoteService.get()).awaitReady();
        // A one-element array lets the anonymous callback store the list for the method to return;
        // if the error callback runs instead, null is returned.
        final List<CardGroup>[] result = new List[1];
        cardService.get().getCardGroups(3).subscribe(new Action1<List<CardGroup>>() {
            @Override
            public void call(List<CardGroup> cardGroups) {
                result[0] = cardGroups;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
        return result[0];
    }

    @Override
    public void deliverResult(List<CardGroup> data) {
        groups = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    /**
     * Loads again at every start, so a return from a group's screen shows its changes.
     */
    @Override
    protected void onStartLoading() {
        if (groups != null) {
            deliverResult(groups);
        }
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Cancelling before clearing groups means the next start has nothing cached to deliver and
        // waits only for the new load.
        super.onReset();
        onStopLoading();
        groups = null;
    }
}
