/*
 * Shows one Phrase in a dialog that the user cannot cancel, with three text lines (source,
 * destination, other). Each line has copy, fullscreen and voice actions, and the dialog also has
 * share and close. The phrase arrives as JSON in the arguments, together with a source flag.
 * onCreate parses it, onCreateDialog inflates and binds the views, and a single onClick dispatches
 * on the view id. The source flag picks who handles speech: 0 uses MainActivity's stopVoice and
 * the static TtsController calls, and 1 uses a TtsController instance created on each voice click.
 * The destination voice button plays a bundled raw recording chosen by phrase id through a
 * MediaPlayer, and onDestroyView stops speech and releases that player.
 */
package com.lordavia.tibeticenglish.ui.commonLanguage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.tibeticenglish.MainActivity;
import com.lordavia.tibeticenglish.domain.Phrase;
import com.lordavia.tibeticenglish.network.ClipboardHelper;
import com.lordavia.tibeticenglish.network.GsonFactory;
import com.lordavia.tibeticenglish.network.TtsController;
import com.lordavia.tibeticenglish.ui.setting.ShareActivity;
import com.lordavia.tibeticenglish.ui.translate.FullScreenActivity;
import com.lordavia.xiaomi.tibeticenglish.R;

/**
 * 常用语弹框效果
 */
@SuppressLint("ValidFragment")
public class PhraseDialogFragment extends DialogFragment implements View.OnClickListener{

    /**
     * Argument keys: ARG_PHRASE holds the Phrase as JSON, ARG_PHRASE_SOURCE holds the opener flag
     * and reads as 0 when absent.
     */
    public static final String ARG_PHRASE = "ARG_PHRASE";
    public static final String ARG_PHRASE_SOURCE = "ARG_PHRASE_SOURCE";

    private Phrase phrase;
    private int dstLang = 0;// 去定目标语言是哪一个

    private ProgressBar voiceProgress;
    private ProgressBar origVoiceProgress;
    private ProgressBar cnVoiceProgress;
    private ImageButton voiceButton,origVoiceButton,cnVoiceButton;

    private ImageView closeButton;
    private TextView srcText,dstText,otherText;
    private ImageView origShareButton;
    private ImageView origCopyButton;
    private ImageView origFullscreenButton;

    private ImageView copyButton;
    private ImageView cnCopyButton;

    private ImageView shareButton;

    private ImageView fullscreenButton;
    private ImageView cnFullscreenButton;

    /**
     * Indexed by the phrase's source and destination language numbers when building share text, so
     * those numbers must be valid positions in R.array.languages.
     */
    private String[] languageNames;// 用于分享的时候界面获取对应的语言名称

    /**
     * Indexed by phrase id minus one: id 1 plays phrase_1 at index 0, id 29 plays phrase_29 at
     * index 28; with 29 entries, ids must lie in 1..29.
     */
    private int[] phraseAudioIds = {R.raw.phrase_1, R.raw.phrase_2,  R.raw.phrase_3, R.raw.phrase_4, R.raw.phrase_5, R.raw.phrase_6, R.raw.phrase_7, R.raw.phrase_8, R.raw.phrase_9,
            R.raw.phrase_10, R.raw.phrase_11, R.raw.phrase_12, R.raw.phrase_13, R.raw.phrase_14, R.raw.phrase_15, R.raw.phrase_16, R.raw.phrase_17, R.raw.phrase_18, R.raw.phrase_19,
            R.raw.phrase_20, R.raw.phrase_21, R.raw.phrase_22, R.raw.phrase_23, R.raw.phrase_24, R.raw.phrase_25, R.raw.phrase_26, R.raw.phrase_27, R.raw.phrase_28, R.raw.phrase_29,
    };

    /**
     * Holds the recording for the destination line; each destination voice click releases the
     * previous one and creates a new one, and onDestroyView stops and releases it.
     */
    private MediaPlayer player;

    /**
     * Created only in the other-line and source-line voice branches when phraseSource is not 0,
     * each time bound to that line's progress bar and button.
     */
    private TtsController voicePlayer;

    private int phraseSource = 0 ; // 0:来自首页的语音朗读 1 :来自常用语活动的朗读
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, phrase and languageNames stay null and bindViews skips the text and
        // the copy, fullscreen and share listeners.
        Bundle args = getArguments();
        if (args != null) {
            String phraseJson = args.getString(ARG_PHRASE);
            phraseSource = args.getInt(ARG_PHRASE_SOURCE,0);
            phrase = GsonFactory.createGson().fromJson(phraseJson, Phrase.class);
            languageNames = getContext().getResources().getStringArray(R.array.languages);
        }
        // Back presses and outside taps do not dismiss; only close or an action that calls dismiss
        // closes the dialog.
        setCancelable(false);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = View.inflate(getContext(), R.layout.dialog_phrase,null);
        bindViews(dialogView);
        builder.setView(dialogView);
        Dialog dialog = builder.create();
        // A transparent window background leaves only dialog_phrase's own drawing visible instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }


    private void bindViews(View root){

        voiceProgress = root.findViewById(R.id.pb_voice);
        // Progress bars start hidden; the voice branches hand each one with its matching button to
        // TtsController.
        voiceProgress.setVisibility(View.GONE);
        voiceButton = root.findViewById(R.id.btn_voice);
        voiceButton.setOnClickListener(this);

         origVoiceProgress = root.findViewById(R.id.opb_voice);
        origVoiceProgress.setVisibility(View.GONE);
        origVoiceButton = root.findViewById(R.id.obtn_voice);
        origVoiceButton.setOnClickListener(this);

        cnVoiceProgress = root.findViewById(R.id.cpb_voice);
        cnVoiceProgress.setVisibility(View.GONE);
        cnVoiceButton = root.findViewById(R.id.cbtn_voice);
        cnVoiceButton.setOnClickListener(this);

        closeButton = root.findViewById(R.id.btn_close);

        srcText = root.findViewById(R.id.tv_src);
        dstText = root.findViewById(R.id.tv_dst);
        otherText = root.findViewById(R.id.tv_oth);

        copyButton = root.findViewById(R.id.btn_copy);
        cnCopyButton = root.findViewById(R.id.cbtn_copy);

        fullscreenButton = root.findViewById(R.id.btn_fullscreen);

        cnFullscreenButton = root.findViewById(R.id.cbtn_fullscreen);

        origShareButton = root.findViewById(R.id.obtn_share);
        origCopyButton = root.findViewById(R.id.obtn_copy);
        origFullscreenButton = root.findViewById(R.id.obtn_fullscreen);
        shareButton = root.findViewById(R.id.btn_share);

        closeButton.setOnClickListener(this);

        // Copy, fullscreen and share listeners are wired only when a phrase was parsed; voice and
        // close buttons are wired regardless.
        if(phrase!=null){
            srcText.setText(phrase.getmSrcTxt());
            dstLang = phrase.getmDstLang();
            dstText.setText(phrase.getmDstTxt());
            otherText.setText(phrase.getmOtherText());

            copyButton.setOnClickListener(this);
            fullscreenButton.setOnClickListener(this);
            origShareButton.setOnClickListener(this);
            origFullscreenButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            origCopyButton.setOnClickListener(this);

            cnCopyButton.setOnClickListener(this);
            cnFullscreenButton.setOnClickListener(this);

        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        String text;
        if (R.id.btn_close == id) {
            dismiss();
        } else if (R.id.btn_copy == id) {
            text = dstText.getText().toString();
            ClipboardHelper.copyText(getContext(), text);
            dismiss();
            showToast(getContext(), getString(R.string.note_copy_to_clip), Toast.LENGTH_SHORT);
        }else if (R.id.cbtn_copy == id) {
            text = srcText.getText().toString();
            ClipboardHelper.copyText(getContext(), text);
            dismiss();
            showToast(getContext(), getString(R.string.note_copy_to_clip), Toast.LENGTH_SHORT);
        } else if (R.id.btn_fullscreen == id) {
            text = dstText.getText().toString();
            Intent intent = new Intent(getContext(), FullScreenActivity.class);
            intent.putExtra("EXTRA_TEXT", text);
            startActivity(intent);

        } else if (R.id.btn_share == id) {
            // Each share line is the language name, a colon, two spaces and the shown text; the
            // pair goes to ShareActivity under the keys src and dec, then the dialog closes.
            String src = languageNames[phrase.getmSrcLang()] + ":  " + srcText.getText().toString();
            String dst = languageNames[phrase.getmDstLang()] + ":  " + dstText.getText().toString();

            Intent intent = new Intent(getActivity(), ShareActivity.class);
            intent.putExtra("src", src);
            intent.putExtra("dec", dst);
            startActivity(intent);
            dismiss();
        }else if (R.id.btn_voice == id) {
            // Before the recording plays, speech from the opener stops: source 0 stops
            // MainActivity's voice and the static controller, source 1 stops the instance
            // controller.
            if (phraseSource == 0)  {
                ((MainActivity) getActivity()).stopVoice();
               TtsController.stop();
            }else if(phraseSource == 1) {
                voicePlayer.stop();
            }
            // Stopping and then releasing the old player keeps repeated taps from stacking
            // recordings or holding their media resources.
            if (player!= null && player.isPlaying())
            {                //如果播放器对象mediaPlayer正在播放
                player.stop();//停止播放mediaPlayer当前资源
            }
            if (player != null) {
                player.release();// The previous recording's player is replaced below.
            }
            int audioIndex = phrase.getmId()-1;
            Log.i("PhraseDialog","播放的序号为："+audioIndex);
            // MediaPlayer.create returns an already prepared player, so start can follow directly.
            player = MediaPlayer.create(getContext(), phraseAudioIds[audioIndex]);
            player.start();
            player.setVolume(1.0f, 1.0f);//设置音量为MAX音量(取值范围0.0-1.0)

        }
        else if (R.id.obtn_copy == id) {
            text = otherText.getText().toString();
            ClipboardHelper.copyText(getContext(), text);
            dismiss();
            showToast(getContext(), getString(R.string.note_copy_to_clip), Toast.LENGTH_SHORT);
        }  else if (R.id.obtn_fullscreen == id) {
            text = otherText.getText().toString();
            Intent intent = new Intent(getContext(), FullScreenActivity.class);
            intent.putExtra("EXTRA_TEXT", text);
            startActivity(intent);

        }  else if (R.id.cbtn_fullscreen == id) {
            text = srcText.getText().toString();

            Intent intent = new Intent(getContext(), FullScreenActivity.class);
            intent.putExtra("EXTRA_TEXT", text);
            startActivity(intent);

        }  else if (R.id.obtn_voice == id) {
            // The text voice branches only stop a playing recording, without releasing it, so the
            // same player is still released in onDestroyView.
            if (player!= null && player.isPlaying())
            {                //如果播放器对象mediaPlayer正在播放
                player.stop();//停止播放mediaPlayer当前资源
            }
            // Source 0 speaks through the static TtsController bound to this line's progress bar
            // and button; any other source builds a new controller bound to them and speaks via
            // playText.
            if (phraseSource == 0)  {
                ((MainActivity) getActivity()).stopVoice();
                TtsController.speakWithViews(String.valueOf(otherText.getText()), origVoiceProgress, origVoiceButton);
            }else{
                voicePlayer = new TtsController(origVoiceProgress, origVoiceButton,getActivity(),getActivity());
                playText(otherText.getText().toString());
            }

        }   else if (R.id.cbtn_voice == id) {
            if (player!= null && player.isPlaying())
            {                //如果播放器对象mediaPlayer正在播放
                player.stop();//停止播放mediaPlayer当前资源
            }
            if (phraseSource == 0)  {
                ((MainActivity) getActivity()).stopVoice();
                TtsController.speakWithViews(String.valueOf(srcText.getText()), cnVoiceProgress, cnVoiceButton);
            }else{
                voicePlayer = new TtsController(cnVoiceProgress, cnVoiceButton,getActivity(),getActivity());
                playText(srcText.getText().toString());
            }

        }

    }

    /**
     * 是吐司消息提示
     */
    private void showToast(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Teardown mirrors the destination voice branch: stop the opener's speech, then stop and
        // release the recording player.
        if (phraseSource == 0)  {
            ((MainActivity) getActivity()).stopVoice();
            TtsController.stop();
        }else if(phraseSource == 1) {
            voicePlayer.stop();
        }

        if (player!=null) {
            player.stop();
            player.release();
        }

    }

    private void playText(String text) {
        // Only non-empty text is passed to the current voicePlayer; empty text shows a toast
        // instead.
        if (text.length() > 0) {

            voicePlayer.speak(text);

        } else {
            Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
        }
    }
}
