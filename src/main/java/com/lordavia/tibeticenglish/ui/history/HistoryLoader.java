package com.lordavia.tibeticenglish.ui.history;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v4.content.AsyncTaskLoader;

import com.lordavia.framework.ServiceLocator;
import com.lordavia.e.service.BaseService;
import com.lordavia.e.service.LazyService;
import com.lordavia.tibeticenglish.core.HistoryRepository;
import com.lordavia.tibeticenglish.core.TranslateTaskRepository;
import com.lordavia.tibeticenglish.domain.History;

import java.util.List;

import rx.functions.Action1;

/**
 * Loads the history list in the background, caches it, and reloads when the content changes or a
 * relevant configuration changes.
 */
public class HistoryLoader extends AsyncTaskLoader {

    final ConfigChangeTracker configTracker = new ConfigChangeTracker();

    private List<History> cachedHistories;

    private LazyService<HistoryRepository> historyService;

    private LazyService<TranslateTaskRepository> remoteService;

    @Override
    public void deliverResult(Object data) {
        // The loader type is raw, so every result here is the List<History> returned by
        // loadInBackground.
        deliverHistories((List<History>)data);
    }

    @Override
    public Object loadInBackground() {
        return loadHistories();
    }

    @Override
    public void onCanceled(Object data) {
        deliverCanceled((List<History>)data);
    }

    public static class ConfigChangeTracker {
        final Configuration config = new Configuration();
        /**
         * updateFrom stores the new values and returns a bitmask of the fields that changed, so
         * each call compares against the previous call.
         */
        boolean hasConfigChanged(Resources resources) {
            int diff = config.updateFrom(resources.getConfiguration());
            return (diff & (ActivityInfo.CONFIG_LOCALE | ActivityInfo.CONFIG_UI_MODE
                    | ActivityInfo.CONFIG_SCREEN_LAYOUT)) != 0;
        }
    }

    public HistoryLoader(Context context) {
        super(context);
        historyService = ServiceLocator.getLazy("HISTORY_SERVICE");
        remoteService = ServiceLocator.getLazy("REMOTE_SERVICE");
    }

    /**
     * Blocks the loader thread until the remote service is ready, then subscribes. The result is
     * whatever cachedHistories holds afterwards; on error it keeps its previous value.
     */
    public List<History> loadHistories() {
        ((BaseService)remoteService.get()).awaitReady();
        historyService.get()
                .getHistories()
                .subscribe(new Action1<List<History>>() {
                    @Override
                    public void call(List<History> histories) {
                        cachedHistories = histories;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
        return cachedHistories;
    }

    public void deliverHistories(List<History> histories) {
        if (isReset() && histories != null) {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            releaseHistories(histories);
        }
        List<History> oldHistories = cachedHistories;
        // cachedHistories now points at the delivered list, which onStartLoading delivers again on
        // the next start.
        cachedHistories = histories;

        if (isStarted()) {
            // If the Loader is in a started state, deliver the results to the
            // client.  The superclass method does this for us.
            super.deliverResult(histories);
        }

        // Invalidate the old data as we don't need it any more.
        if (oldHistories != null) {
            releaseHistories(oldHistories);
        }
    }

    @Override
    protected void onStartLoading() {

        if (cachedHistories != null) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverHistories(cachedHistories);
        }

        // Evaluated before the condition so the stored configuration is updated on every start,
        // not only when the other checks are false.
        boolean configChanged = configTracker.hasConfigChanged(getContext().getResources());
        // Reload when the content changed, nothing is cached, or the locale, UI mode or screen
        // layout changed.
        if (takeContentChanged() || cachedHistories == null || configChanged) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to cancel a load.
     */
    public void deliverCanceled(List<History> histories) {
        // Lets the base class finish its cancel bookkeeping before the list is released.
        super.onCanceled(histories);

        releaseHistories(histories);
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with the cached histories.
        if (cachedHistories != null) {
            releaseHistories(cachedHistories);
            // Cleared so the next start loads again.
            cachedHistories = null;
        }

    }

    /**
     * Helper function to take care of releasing resources associated with a loaded list.
     */
    protected void releaseHistories(List<History> histories) {
        // For a simple List<> there is nothing to do.  For something
        // like a Cursor, we would close it here.
    }
}
