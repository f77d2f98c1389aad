/*
 * Shows one saved translation as a card: the source and target language names, both texts, and
 * buttons to copy, view full screen, share, speak, toggle favorite and close. The History arrives
 * as JSON in the arguments and is decoded in onCreate. bindViews then fills the views and records
 * the target language, which onCreateDialog reads to decide whether the voice button shows.
 * Favorite changes are queued on the remote repository's executor and call the card repository;
 * the icon update and the listener call then happen back on the main thread. Copy, full screen and
 * share work only from the texts already on screen.
 */
package com.lordavia.tibeticenglish.ui.history;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.framework.ServiceLocator;
import com.lordavia.e.service.LazyService;
import com.lordavia.tibeticenglish.core.CardRepository;
import com.lordavia.tibeticenglish.core.TranslateTaskRepository;
import com.lordavia.tibeticenglish.domain.Card;
import com.lordavia.tibeticenglish.domain.History;
import com.lordavia.tibeticenglish.network.ClipboardHelper;
import com.lordavia.tibeticenglish.network.GsonFactory;
import com.lordavia.tibeticenglish.network.TtsController;
import com.lordavia.tibeticenglish.ui.setting.ShareActivity;
import com.lordavia.tibeticenglish.ui.translate.FullScreenActivity;
import com.lordavia.xiaomi.tibeticenglish.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Actions;

public class HistoryCardDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Null when the fragment has no arguments; bindViews then leaves the texts blank and wires
     * only the close and voice buttons.
     */
    private History history;

    /**
     * Language names indexed by the language numbers stored in the History; a number outside this
     * array makes bindViews throw.
     */
    private String[] languages;

    private LazyService<CardRepository> cardService;
    private LazyService<TranslateTaskRepository> remoteService;

    private ImageView closeButton;
    private ImageView favoriteButton;

    private TextView srcLangView;
    private TextView srcText;

    private TextView dstLangView;
    private TextView dstText;

    private ImageView copyButton;
    private ImageView fullscreenButton;
    private ImageView shareButton;
    private ProgressBar voiceProgress;
    private ImageButton voiceButton;
    /**
     * Set by bindViews and read right after it in onCreateDialog; it stays 0 when history is null,
     * and the voice button is then hidden.
     */
    private int dstLang;

    private HistoryActionListener listener;

    private TtsController voiceHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null) {
            String hisString = args.getString("ARG_HISTORY");
            history = GsonFactory.createGson().fromJson(hisString, History.class);
            // Loaded only together with the history, since bindViews reads it only when a history
            // is set.
            languages =  getContext().getResources().getStringArray(R.array.languages);
        }
        cardService = ServiceLocator.getLazy("CARD_GROUP_SERVICE");
        remoteService = ServiceLocator.getLazy("REMOTE_SERVICE");
        // The controller is built with the field values as they stand here and is stopped in
        // onDestroyView; playVoice passes the live views to it again on every call.
        voiceHelper = new TtsController(voiceProgress, voiceButton, getActivity(), getActivity());
        // The back key and outside touches do not close the card; the close button is the way out
        // through dismiss().
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = View.inflate(getContext(), R.layout.dialog_history_card, null);
        // Must run before the check below, because bindViews is what sets dstLang.
        bindViews(view);

        //目前仅目标语言 1、2 支持朗读
        if (dstLang == 1 || dstLang == 2){
            voiceButton.setVisibility(View.VISIBLE);
        }else {
            voiceButton.setVisibility(View.GONE);
        }

        builder.setView(view);

        Dialog dialog = builder.create();
        // A transparent window background leaves all visible background to the inflated layout
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        return dialog;
    }

    private void bindViews(View view) {
        voiceProgress = view.findViewById(R.id.pb_voice);
        // The spinner starts hidden and appears only once the voice button is clicked.
        voiceProgress.setVisibility(View.GONE);
        voiceButton = view.findViewById(R.id.btn_voice);
        voiceButton.setOnClickListener(this);

        closeButton = view.findViewById(R.id.btn_close);
        srcLangView = view.findViewById(R.id.tv_src_lang);
        srcText = view.findViewById(R.id.tv_src);
        dstText = view.findViewById(R.id.tv_dst);
        dstLangView = view.findViewById(R.id.tv_dst_lang);
        copyButton = view.findViewById(R.id.btn_copy);
        favoriteButton = view.findViewById(R.id.btn_favorite);
        fullscreenButton = view.findViewById(R.id.btn_fullscreen);
        shareButton = view.findViewById(R.id.btn_share);
        closeButton.setOnClickListener(this);
        if (history != null) {
            int srcLang = history.getSrcLang();
            srcLangView.setText(languages[srcLang]);
            srcText.setText(history.getSrcText());
            int dstLangIndex = history.getDstLang();
            dstLangView.setText(languages[dstLangIndex]);
            dstLang = history.getDstLang();
            dstText.setText(history.getDstText());
            copyButton.setOnClickListener(this);
            // A negative id hides the favorite button, so only histories with an id of 0 or more
            // can be toggled; the starting icon is filled or outlined from isFavorite.
            if (history.getId() >= 0) {
                if (history.isFavorite()) {
                    favoriteButton.setImageResource(R.drawable.ic_favorite);
                } else {
                    favoriteButton.setImageResource(R.drawable.ic_favorite_border);
                }
            } else {
                favoriteButton.setVisibility(View.GONE);
            }
            // The listener is attached even when the button is gone, but a view that is gone
            // receives no clicks.
            favoriteButton.setOnClickListener(this);
            fullscreenButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);

        }
    }


    @Override
    public void onClick(View view) {
        int clickId = view.getId();
        // The branch is chosen from history.isFavorite() at click time: a favorite is removed
        // through deleteHistoryCard, otherwise addHistoryCard adds it.
        if(R.id.btn_favorite == clickId) {
            try {
                if(history.isFavorite()) {
                    // The repository call and the subscription run on the remote executor; only
                    // the success callback comes back to the main thread to change the icon.
                    runOnRemote(new Runnable() {
                        @Override
                        public void run() {
                            cardService.get()
                                    .deleteHistoryCard(history)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Card>() {
                                        @Override
                                        public void call(Card card) {
                                            ((ImageView)view).setImageResource(R.drawable.ic_favorite_border);
                                            // The listener receives the same History object shown
                                            // on this card, and only after the repository reported
                                            // success.
                                            if (listener != null) {
                                                listener.onClick(history);
                                            }
                                        }
                                    }, Actions.empty()); // On failure the icon stays as it is.
                        }
                    });

                } else {
                    runOnRemote(new Runnable() {
                        @Override
                        public void run() {
                            cardService.get()
                                    .addHistoryCard(history)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Card>() {
                                        @Override
                                        public void call(Card card) {
                                            ((ImageView)view).setImageResource(R.drawable.ic_favorite);
                                            if (listener != null) {
                                                listener.onClick(history);
                                            }
                                        }
                                    }, Actions.empty()); // On failure the icon stays as it is.
                        }
                    });
                }
            } catch (RemoteException e) {
                // If the executor cannot be reached, nothing is queued and only a stack trace is
                // printed; the icon and the listener are left untouched.
                e.printStackTrace();
            }
        } else if (R.id.btn_close == clickId) {
            dismiss();
        } else if (R.id.btn_copy == clickId) {
            // Copies the translated text as displayed in dstText, not as re-read from the History.
            String toShare = dstText.getText().toString();
            ClipboardHelper.copyText(getContext(), toShare);
            showToast(getContext(), getString(R.string.note_copy_to_clip),
                    Toast.LENGTH_SHORT);
        } else if (R.id.btn_fullscreen == clickId) {
            String toShare = dstText.getText().toString();
            Intent intent = new Intent(getContext(), FullScreenActivity.class);
            intent.putExtra("EXTRA_TEXT", toShare);
            startActivity(intent);
        } else if (R.id.btn_share == clickId) {
            // Each side is the shown language name, a colon and two spaces, then the text, so a
            // source language named English with text hello gives "English:  hello".
            String srcToShare = srcLangView.getText()  + ":  " + srcText.getText().toString();
            String dstToShare = dstLangView.getText() + ":  " + dstText.getText().toString();
            Intent shareIntent = new Intent(getActivity(), ShareActivity.class);
            shareIntent.putExtra("src", srcToShare);
            shareIntent.putExtra("dec", dstToShare);
            startActivity(shareIntent);
        } else if (R.id.btn_voice == clickId) {
            // The spinner replaces the button before playback starts, and playVoice passes both
            // views on to the controller.
            voiceProgress.setVisibility(View.VISIBLE);
            voiceButton.setVisibility(View.GONE);
            playVoice();
        }
    }

    private void playVoice() {
        // Speaks the target text exactly as displayed in dstText.
        voiceHelper.speakWithViews(String.valueOf(dstText.getText()), voiceProgress, voiceButton);
    }

    private void showToast(final Context context, final String content,
                           final int duration) {
        Toast.makeText(context, content, duration).show();
    }

    public void setListener(HistoryActionListener listener) {
        this.listener = listener;
    }

    /**
     * Queues the command on the executor from getExecutor() of the remote repository; this may throw
     * RemoteException.
     */
    public void runOnRemote(Runnable command) throws RemoteException {
        remoteService.get()
                .getExecutor()
                .execute(command);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the speech controller when the card's views are torn down.
        voiceHelper.stop();
    }

    /**
     * Called after a favorite toggle succeeds, with the History shown on the card.
     */
    public interface HistoryActionListener {
        void onClick(History history);
    }
}
