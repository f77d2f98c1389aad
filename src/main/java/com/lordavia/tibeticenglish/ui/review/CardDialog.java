/*
 * Shows one saved translation card in a dialog that can't be cancelled, and lets the user copy,
 * share, view fullscreen or speak its target text. onCreate parses the card and loads the language
 * labels. onCreateDialog then inflates the layout, and initViews fills the labels and texts. After
 * that the voice button is shown or hidden by the target label, and a TtsController is built over
 * the progress bar and voice button. onClick routes each button after the app-wide click gate,
 * reading text back from the views rather than from the card, and speech is stopped both on close
 * and when the view is destroyed.
 */
package com.lordavia.tibeticenglish.ui.review;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lordavia.tibeticenglish.MainActivity;
import com.lordavia.tibeticenglish.domain.Card;
import com.lordavia.tibeticenglish.network.ClipboardHelper;
import com.lordavia.tibeticenglish.network.GsonFactory;
import com.lordavia.tibeticenglish.network.TtsController;
import com.lordavia.tibeticenglish.ui.setting.ShareActivity;
import com.lordavia.tibeticenglish.ui.translate.FullScreenActivity;
import com.lordavia.xiaomi.tibeticenglish.R;

/**
 * 历史记录弹窗
 */

public class CardDialog extends DialogFragment implements View.OnClickListener{
    /**
     * The card and the languages array are set in onCreate only when arguments exist. initViews
     * reads the array only when a card exists, so without arguments both stay null and the dialog
     * shows only the close and voice buttons.
     */
    private ImageView closeButton;
    private TextView srcLangView;
    private TextView dstLangView;
    private ImageView copyButton;
    private ImageView shareButton;
    private ImageView fullscreenButton;
    private ImageButton voiceButton;
    private ProgressBar progressBar;
    private ImageView favoriteButton;
    private Card card;
    private TextView srcText;
    private TextView dstText;
    private TtsController voicePlayer;

    private String[] languages;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(null != bundle){
            // The ARG_CARD argument holds the card as JSON and is parsed with the app's Gson
            // configuration.
            String cardStr = bundle.getString("ARG_CARD");
            Gson gson = GsonFactory.createGson();
            card = gson.fromJson(cardStr, Card.class);
            languages = getContext().getResources().getStringArray(R.array.languages);
        }
        // Back and outside taps do not close the dialog. Closing goes through btn_close, which
        // also stops speech.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // onCreate has already run by now, so card and languages are either both set or both null
        // when initViews reads them.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = View.inflate(getContext(), R.layout.dialog_history_card, null);
        initViews(view);
        builder.setView(view);
        Dialog dialog = builder.create();
        // The window background is made transparent so only the inflated layout's own background
        // shows around the content.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // This runs after initViews has filled dstLangView. The voice button shows only when the
        // target label equals the Chinese or English string. For any other label, or with no card,
        // it is hidden.
        if(String.valueOf(dstLangView.getText()).equals(getString(R.string.lang_zh)) || String.valueOf(dstLangView.getText()).equals(getString(R.string.lang_en))){
            voiceButton.setVisibility(View.VISIBLE);
        }else{
            voiceButton.setVisibility(View.GONE);
        }
        // Built after initViews, so the progress bar and voice button handed to it are the ones
        // found in this dialog's layout.
        voicePlayer = new TtsController(progressBar, voiceButton, getActivity(),getActivity());
        return dialog;
    }

    /**
     * Looks up every view and wires listeners; it must run before the voice check in
     * onCreateDialog, which reads dstLangView and voiceButton.
     */
    private void initViews(View view) {
        progressBar = view.findViewById(R.id.pb_voice);
        // The progress bar starts hidden and is then passed to the TtsController created in
        // onCreateDialog.
        progressBar.setVisibility(View.GONE);

        favoriteButton = view.findViewById(R.id.btn_favorite);
        // The favourite button is hidden unconditionally in this dialog and never gets a listener.
        favoriteButton.setVisibility(View.GONE);
        voiceButton = view.findViewById(R.id.btn_voice);
        voiceButton.setOnClickListener(this);

        closeButton = view.findViewById(R.id.btn_close);
        srcLangView = view.findViewById(R.id.tv_src_lang);
        srcText = view.findViewById(R.id.tv_src);
        dstText = view.findViewById(R.id.tv_dst);
        dstLangView = view.findViewById(R.id.tv_dst_lang);
        copyButton = view.findViewById(R.id.btn_copy);
        shareButton = view.findViewById(R.id.btn_share);
        fullscreenButton = view.findViewById(R.id.btn_fullscreen);

        closeButton.setOnClickListener(this);

        if (card != null) {
            // 显示
            int srcLang = card.getSrcLang();
            // Language codes are used directly as indexes into languages. A code outside the
            // array's range throws ArrayIndexOutOfBoundsException.
            srcLangView.setText(languages[srcLang]);
            // Texts are set from the card as they are; a null text leaves the view empty.
            srcText.setText(card.getSrcTxt());
            int dstLang = card.getDstLang();
            dstLangView.setText(languages[dstLang]);
            dstText.setText(card.getDstTxt());

            // Copy, share and fullscreen get listeners only when a card exists. Close and voice
            // always get one.
            copyButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            fullscreenButton.setOnClickListener(this);
        }
    }

    @
    Override
    public void onClick(View v) {
        // This is the click gate shared with MainActivity. Taps it rejects are dropped without
        // feedback.
        if(!MainActivity.isClickAllowed()) return;

        int id = v.getId();
        if (R.id.btn_close == id) {
            // Speech is stopped before dismissing so playback does not outlive the dialog.
            TtsController.stop();
            dismiss();
        }
        else if (R.id.btn_copy == id) {
            // The copied text is whatever dstText displays, which for a loaded card is
            // card.getDstTxt().
            String dstTxt = dstText.getText().toString();
            ClipboardHelper.copyText(getContext(), dstTxt);
            showToast(getContext(), getString(R.string.note_copy_to_clip), Toast.LENGTH_SHORT);
        }
        else if (R.id.btn_fullscreen == id) {
            String dstTxt = dstText.getText().toString();
            // FullScreenActivity receives the displayed target text under the EXTRA_TEXT key.
            Intent intent = new Intent(getContext(), FullScreenActivity.class);
            intent.putExtra("EXTRA_TEXT", dstTxt);
            startActivity(intent);

        }
        else if (id == R.id.btn_voice) {
            speak();
        }
        else if (id == R.id.btn_share) {
            // Each side is sent as "label:  text", with two spaces after the colon. The receiver
            // must read the same "src" and "dec" keys.
            String sText = srcLangView.getText() + ":  " + srcText.getText().toString();
            // For a source label L and source text hello, the src extra becomes "L:  hello".
            String dText = dstLangView.getText() + ":  " + dstText.getText().toString();
            Intent intent = new Intent(getActivity(), ShareActivity.class);
            intent.putExtra("src",sText);
            intent.putExtra("dec",dText);
            startActivity(intent);
        }
    }

    private void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    private void speak() {
        // The text to speak is read from dstText, not from the card, so what is spoken matches
        // what the dialog shows.
        String dText = dstText.getText().toString();
        // Only non-empty text is spoken. Empty text shows a toast with an empty message.
        if(dText.length()>0){
            TtsController.speak(dText);
        }else {
            Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This also stops speech on dismissals that do not pass through btn_close.
        TtsController.stop();
    }
}
