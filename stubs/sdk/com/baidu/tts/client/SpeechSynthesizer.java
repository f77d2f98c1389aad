// Stand-in for the Baidu TTS SDK (not served by any registry): a speech device is not rebuilt.
// It accepts the app's calls and tells the listener, per utterance, that synthesis started and
// finished and that speech started and finished; no sound is made.
package com.baidu.tts.client;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine: configured once, then speaks texts. Methods return 0 on success, a negative code
 * otherwise (as when speaking before initTts).
 */
public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "spk";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "DEFAULT";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";

    private static final int ERROR_NOT_INITIALIZED = -1;
    private static final int ERROR_EMPTY_TEXT = -2;

    private static SpeechSynthesizer instance;

    private final Map<String, String> params = new HashMap<String, String>();
    private Context context;
    private SpeechSynthesizerListener listener;
    private String appId;
    private String apiKey;
    private String secretKey;
    private TtsMode mode;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        this.appId = appId;
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        return 0;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public int initTts(TtsMode mode) {
        if (context == null || mode == null) {
            return ERROR_NOT_INITIALIZED;
        }
        this.mode = mode;
        return 0;
    }

    public int speak(String text) {
        SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
        bag.setText(text);
        bag.setUtteranceId("0");
        List<SpeechSynthesizeBag> bags = new ArrayList<SpeechSynthesizeBag>();
        bags.add(bag);
        return batchSpeak(bags);
    }

    public int batchSpeak(List<SpeechSynthesizeBag> bags) {
        if (mode == null) {
            return ERROR_NOT_INITIALIZED;
        }
        for (SpeechSynthesizeBag bag : bags) {
            if (bag.getText() == null || bag.getText().isEmpty()) {
                return ERROR_EMPTY_TEXT;
            }
        }
        for (SpeechSynthesizeBag bag : bags) {
            String id = bag.getUtteranceId();
            if (listener != null) {
                listener.onSynthesizeStart(id);
                listener.onSynthesizeFinish(id);
                listener.onSpeechStart(id);
                listener.onSpeechFinish(id);
            }
        }
        return 0;
    }

    public int stop() {
        return 0;
    }
}
