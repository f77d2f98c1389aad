/*
 * Decodes the JSON histories from the fragment arguments and, after OK, sends the whole array in a
 * single deleteHistories call. The outcome comes back on the main thread and goes to an optional
 * ResultListener, which hears the real success or error rather than a bare confirmation.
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

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Confirms deleting the given histories. OK passes them all to deleteHistories in one request and
 * reports the result to the listener.
 */
public class DeleteHistoryDialog extends DialogFragment {
    private LazyService<HistoryRepository> historyService;

    private History[] histories;

    /**
     * A plain field that is not kept in the arguments, so a recreated fragment has no listener
     * until setListener is called again.
     */
    private ResultListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancelable, so only Cancel or OK closes the dialog; AlertDialog dismisses itself
        // after either button.
        setCancelable(false);
        historyService = ServiceLocator.getLazy("HISTORY_SERVICE");
        Bundle args = getArguments();
        if(args != null) {
            String[] jsonHistories = args.getStringArray("ARG_HISTORIES");
            Gson gson = GsonFactory.createGson();
            // Same length and order as the JSON array; an empty array gives an empty History
            // array, which is still sent as it is.
            histories = new History[jsonHistories.length];
            for (int i = 0; i < jsonHistories.length; i++) {
                histories[i] = gson.fromJson(jsonHistories[i], History.class);
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.note_delete_history))
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            // Nothing to do here: the button press already closes the dialog and
                            // leaves the histories untouched.
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog is already closing when the result arrives, so only
                                // the listener can react to it; observeOn delivers both callbacks
                                // on the main thread.
                                historyService.get()
                                        .deleteHistories(histories)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Action1<List<History>>() {
                                            @Override
                                            public void call(List<History> histories) {
                                                if(listener != null) {
                                                    listener.onSuccess();
                                                }
                                            }
                                        }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                if(listener != null) {
                                                    listener.onError(throwable);
                                                }
                                            }
                                        });
                            }
                        });
        return builder.create();
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public interface ResultListener {
        void onSuccess();

        void onError(Throwable error);
    }
}
