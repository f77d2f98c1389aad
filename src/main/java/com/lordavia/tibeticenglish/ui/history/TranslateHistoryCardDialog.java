/*
 * Shows one translation history entry in a dialog that ignores back presses. onCreate decodes the
 * entry from the arguments and takes lazy handles to the card-group and remote services.
 * onCreateDialog inflates dialog_history_card and fills it through bindViews. onClick routes each
 * button: favorite toggles run on the remote service's executor and report back through
 * OnHistoryClickListener, while copy, full-screen, share and voice act on the shown texts. The
 * host must be a MainActivity, because voice and onDestroyView both call its stopVoice.
 */
package com.lordavia.tibeticenglish.ui.history;

import android.annotation.SuppressLint;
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
import com.lordavia.tibeticenglish.MainActivity;
import com.lordavia.tibeticenglish.core.CardRepository;
import com.lordavia.tibeticenglish.core.TranslateTaskRepository;
import com.lordavia.tibeticenglish.network.ClipboardHelper;
import com.lordavia.tibeticenglish.network.GsonFactory;
import com.lordavia.tibeticenglish.network.TtsController;
import com.lordavia.tibeticenglish.domain.Card;
import com.lordavia.tibeticenglish.domain.History;
import com.lordavia.tibeticenglish.ui.setting.ShareActivity;
import com.lordavia.tibeticenglish.ui.translate.FullScreenActivity;
import com.lordavia.xiaomi.tibeticenglish.R;

/**
 * Dialog for one translation history entry, with copy, favorite, full-screen, share and speech
 * actions. The entry arrives as JSON under "ARG_HISTORY" in the fragment arguments.
 */
@SuppressLint("ValidFragment")
public class TranslateHistoryCardDialog extends DialogFragment implements View.OnClickListener {
    /**
     * The views below are looked up in bindViews and used by onClick.
     */
    private ImageButton voiceButton;
    private ImageView closeButton;
    private TextView srcText;
    private TextView dstText;
    private TextView srcLangText;
    private TextView dstLangText;
    private ImageView copyButton;
    private ImageView favoriteButton;
    private ImageView fullscreenButton;
    private ImageView shareButton;
    /**
     * Handle to CARD_GROUP_SERVICE, resolved with get() only when a favorite toggle runs.
     */
    private LazyService<CardRepository> mCardGroupService;
    /**
     * Decoded from ARG_HISTORY; null when the fragment has no arguments.
     */
    private History mHistory;
    /**
     * Names indexed by the history's language codes; loaded only when arguments exist.
     */
    private String[] mLanguages;
    private int mDstLang;
    /**
     * May be null; the favorite callbacks check it before use.
     */
    private OnHistoryClickListener mListener;
    private ProgressBar voiceProgress;
    /**
     * Handle to REMOTE_SERVICE, whose executor runs the favorite tasks.
     */
    private LazyService<TranslateTaskRepository> mRemoteService;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, mHistory and mLanguages stay null. bindViews then skips all text and
        // wires only the close and voice buttons.
        Bundle args = getArguments();
        if (args != null) {
            String historyJson = args.getString("ARG_HISTORY");
            // A missing ARG_HISTORY gives a null string. Gson's fromJson returns null for null
            // input, so the dialog then shows no entry.
            mHistory = GsonFactory.createGson().fromJson(historyJson, History.class);
            // getContext is non-null here, because onCreate runs while the fragment is attached.
            mLanguages = getContext().getResources().getStringArray(R.array.languages);
        }

        // The handles are created here but used only in onClick and executeInBackground.
        mCardGroupService = ServiceLocator.getLazy("CARD_GROUP_SERVICE");
        mRemoteService = ServiceLocator.getLazy("REMOTE_SERVICE");

        // Back presses and outside taps do not close the dialog. Only the close, copy and share
        // buttons call dismiss.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The AlertDialog serves only as a frame for the custom view; it has no title or buttons
        // of its own.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = View.inflate(getContext(), R.layout.dialog_history_card, null);
        // bindViews must run first because it sets mDstLang from the history, and the voice check
        // below reads mDstLang.
        bindViews(view);

        // Speech is offered only for destination language codes 1 and 2. Any other code, including
        // the default 0 when there is no history, hides the button.
        if(mDstLang == 1||mDstLang==2){
            voiceButton.setVisibility(View.VISIBLE);
        }else{
            voiceButton.setVisibility(View.GONE);
        }

        builder.setView(view);

        // builder.create returns the dialog that DialogFragment shows and manages. Its window
        // exists from this point, so its background can be set.
        Dialog dialog = builder.create();
        // A transparent window background means only the inflated layout's own background is
        // drawn.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    private void bindViews(View view) {
        voiceProgress = view.findViewById(R.id.pb_voice);
        // The progress bar starts hidden; the voice action passes it to TtsController together
        // with the voice button.
        voiceProgress.setVisibility(View.GONE);
        voiceButton = view.findViewById(R.id.btn_voice);
        voiceButton.setOnClickListener(this);
        closeButton = view.findViewById(R.id.btn_close);
        srcLangText = view.findViewById(R.id.tv_src_lang);
        srcText = view.findViewById(R.id.tv_src);
        dstText = view.findViewById(R.id.tv_dst);
        dstLangText = view.findViewById(R.id.tv_dst_lang);
        copyButton = view.findViewById(R.id.btn_copy);
        favoriteButton = view.findViewById(R.id.btn_favorite);
        fullscreenButton = view.findViewById(R.id.btn_fullscreen);
        shareButton = view.findViewById(R.id.btn_share);
        closeButton.setOnClickListener(this);
        if (mHistory != null) {
            int srcLang = mHistory.getSrcLang();
            // Language codes index R.array.languages directly, so every stored code must lie
            // inside that array.
            srcLangText.setText(mLanguages[srcLang]);
            srcText.setText(mHistory.getSrcText());
            int dstCode = mHistory.getDstLang();
            dstLangText.setText(mLanguages[ dstCode]);
            mDstLang = mHistory.getDstLang();
            dstText.setText(mHistory.getDstText());
            // Copy, favorite, full-screen and share get listeners only when there is a history, so
            // without one those buttons do nothing.
            copyButton.setOnClickListener(this);
            // The favorite toggle is shown only for entries with a non-negative id and a positive
            // creation time. Otherwise it is hidden, though it still gets a click listener.
            if( mHistory.getId()>= 0 && mHistory.getCreateTime() > 0){
                if (mHistory.isFavorite()) {
                    favoriteButton.setImageResource(R.drawable.ic_favorite);
                } else {
                    favoriteButton.setImageResource(R.drawable.ic_favorite_border);
                }
            }else {
                favoriteButton.setVisibility(View.GONE);
            }
            favoriteButton.setOnClickListener(this);
            fullscreenButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(final View view) {
        // Buttons are told apart by view id; ids not listed fall through and do nothing.
        int id = view.getId();

        if (R.id.btn_favorite == id) {

            // Both branches hand the repository call to executeInBackground. A RemoteException
            // from reaching the service is printed, and the icon stays as it was.
            try {
                // The branch follows mHistory.isFavorite() at click time, not the icon that is
                // shown.
                if (mHistory.isFavorite()) {
                    executeInBackground(new Runnable() {
                        @Override
                        public void run() {
                            // get() is called on the executor thread, and observeOn moves the
                            // result to the main thread so the icon is changed there.
                            mCardGroupService.get().deleteHistoryCard(mHistory)
                                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(new rx.functions.Action1<Card>() {

                                        // The icon flips only after the repository call emits a
                                        // card. The listener then receives the same mHistory.
                                        @Override
                                        public void call(Card card) {
                                            ((ImageView) view).setImageResource(R.drawable.ic_favorite_border);
                                            if (mListener != null) {
                                                mListener.onClick(mHistory);
                                            }
                                        }
                                    }, rx.functions.Actions.empty()); // On failure the icon stays as it is.
                        }
                    });

                } else {
                    executeInBackground(new Runnable() {
                        @Override
                        public void run() {
                            // Mirrors the delete branch: addHistoryCard runs, then the filled icon
                            // is set on the main thread.
                            mCardGroupService.get().addHistoryCard(mHistory)
                                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(new rx.functions.Action1<Card>() {
                                        @Override
                                        public void call(Card card) {
                                            ((ImageView)view).setImageResource(R.drawable.ic_favorite);

                                            if (mListener != null) {
                                                mListener.onClick(mHistory);
                                            }
                                        }
                                    }, rx.functions.Actions.empty()); // On failure the icon stays as it is.
                        }
                    });

                }
            } catch (RemoteException e) {
                // The exception can come only from executeInBackground, before the task is queued,
                // so nothing runs in that case.
                e.printStackTrace();
            }

        } else if (R.id.btn_close == id) {
            dismiss();

        } else if (R.id.btn_copy == id) {
            // This copies the translated text, not the source.
            String desText = dstText.getText().toString();
            // Reading from the TextView gives exactly the translated text shown in the dialog.
            ClipboardHelper.copyText(getContext(), desText);
            dismiss();
            showToast(getContext(), getString(R.string.note_copy_to_clip), Toast.LENGTH_SHORT);

        } else if (R.id.btn_fullscreen == id) {
            String desText = dstText.getText().toString();

            // FullScreenActivity gets only the translated text, under EXTRA_TEXT, and the dialog
            // stays open behind it.
            Intent intent = new Intent(getContext(), FullScreenActivity.class);
            intent.putExtra("EXTRA_TEXT", desText);
            startActivity(intent);

        } else if (R.id.btn_share == id) {
            // Each extra has the form "<language label>:  <text>", with two spaces after the
            // colon. The destination line goes under the key "dec".
            String frm = srcLangText.getText() +":  "+srcText.getText().toString();
            // The labels come from the TextViews, so they carry the language names that bindViews
            // set from R.array.languages.
            String des = dstLangText.getText()+":  "+   dstText.getText().toString();

            Intent shareIntent = new Intent(getActivity(), ShareActivity.class);
            shareIntent.putExtra("src",frm);
            shareIntent.putExtra("dec",des);

            startActivity(shareIntent);
            // Unlike full screen, sharing dismisses the dialog after starting ShareActivity.
            dismiss();
        } else if (R.id.btn_voice == id) {
            ((MainActivity) getActivity()).stopVoice();

              // Any speech already running in MainActivity is stopped first. The host activity
              // must be a MainActivity or the cast throws.
              String txt=String.valueOf(dstText.getText());

               // Only the translated text is spoken; the two views are handed to TtsController
               // with no other handling here.
               TtsController.speakWithViews(txt,voiceProgress,voiceButton);

        }
    }

    private void showToast(Context context, String msg, int length) {
        Toast.makeText(context, msg, length).show();
    }

    public void setListener(OnHistoryClickListener listener) {
        // Receives the history after each successful favorite toggle; passing null turns those
        // callbacks off.
        mListener = listener;
    }

    public interface OnHistoryClickListener {
        /**
         * Receives the entry whose favorite state was just toggled.
         */
        void onClick(History history);
    }


    /**
     * 在后台线程执行任务
     */
    public void executeInBackground(Runnable runnable) throws RemoteException {
        // The task runs on whatever getExecutor() returns from the remote service. Getting the
        // service may throw RemoteException, which is passed on to the caller.
        mRemoteService.get().getExecutor().execute(runnable);
    }

    @Override
    public void onDestroyView() {
        // This stops both MainActivity's playback and TtsController, so speech does not outlive
        // the dialog's views.
        super.onDestroyView();

        ((MainActivity) getActivity()).stopVoice();

        TtsController.stop();
    }
}
