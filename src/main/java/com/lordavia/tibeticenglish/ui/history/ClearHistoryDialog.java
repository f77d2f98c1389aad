/*
 * Asks the user to confirm clearing a set of histories received as JSON strings in the fragment
 * arguments. After confirmation it starts one delete request per entry through the history
 * repository and tells the confirmation listener at once. The outcome of each delete is kept only
 * in the deleted and error fields, and a failure is also logged.
 */
package com.lordavia.tibeticenglish.ui.history;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

import com.google.gson.Gson;
import com.lordavia.framework.ServiceLocator;
import com.lordavia.e.service.LazyService;
import com.lordavia.tibeticenglish.core.HistoryRepository;
import com.lordavia.tibeticenglish.domain.History;
import com.lordavia.tibeticenglish.network.GsonFactory;
import com.lordavia.xiaomi.tibeticenglish.R;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Confirms clearing the given histories. OK passes each one to HistoryRepository.deleteHistory.
 */
public class ClearHistoryDialog extends DialogFragment {
    private LazyService<HistoryRepository> historyService;

    private List<History> histories;

    private ConfirmListener listener;

    /**
     * Overwritten by every delete callback, so after several deletes it reflects only whichever
     * callback ran last.
     */
    private boolean deleted = false;

    /**
     * Holds the most recent failure; a later success sets deleted back to true but leaves this
     * value in place.
     */
    private Throwable error;

    /**
     * Looks the logger up on every call instead of caching it; it is only used when a delete
     * fails.
     */
    private Logger logger() {
        return LoggerFactory.getLogger("ClearHistoryDialog");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key and outside touches cannot dismiss the dialog, so it closes only through
        // one of its two buttons.
        setCancelable(false);
        historyService = ServiceLocator.getLazy("HISTORY_SERVICE");
        Bundle args = getArguments();
        if(args != null) {
            String[] jsonHistories = args.getStringArray("ARG_HISTORIES");
            // Sized to the argument array; three JSON strings give a three-entry list in the same
            // order.
            histories = new ArrayList<>(jsonHistories.length);
            Gson gson = GsonFactory.createGson();
            for (int i = 0; i < jsonHistories.length; i++) {
                History history = gson.fromJson(jsonHistories[i], History.class);
                histories.add(history);
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.note_delete_all))
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Issues one deleteHistory request per entry. An empty list issues
                                // none but still reaches onConfirmed.
                                for (int i = 0; i < histories.size(); i++) {
                                    History history = histories.get(i);
                                    // Each delete gets its own subscription, so three entries
                                    // start three independent requests and one failing does not
                                    // stop the others.
                                    historyService.get().deleteHistory(history)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Action1<History>() {
                                                @Override
                                                public void call(History cleared) {
                                                    deleted = true;
                                                }
                                            }, new Action1<Throwable>() {
                                                @Override
                                                public void call(Throwable throwable) {
                                                    deleted = false;
                                                    error = throwable;
                                                    logger().warn("delete history fail!", throwable);
                                                }
                                            });
                                }
                                // The results are observed on the main thread, which is still
                                // running this click handler, so onConfirmed fires before any
                                // delete callback and does not mean the deletes succeeded.
                                if(listener != null) {
                                    listener.onConfirmed();
                                }
                            }
                        });

        return builder.create();
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public interface ConfirmListener {
        void onConfirmed();
    }
}
