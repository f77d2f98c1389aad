/*
 * Wraps the engine for the Synthesizer calls. The constructor does all setup in one pass: context,
 * event listener, app id and key pair, each extra parameter, then initTts with the mode last.
 * After that each call passes straight through to the engine. batchSpeak first turns each (text,
 * id) pair into an engine bag.
 */
package com.lordavia.tts.control;

import android.content.Context;
import android.os.Handler;
import android.util.Pair;

import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.SpeechSynthesizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A Synthesizer over the Baidu SpeechSynthesizer: sets it up from a TtsConfig, then hands texts
 * to it. The engine tells the config's listener how each utterance goes.
 */
public class TtsSynthesizer implements Synthesizer {
    private final SpeechSynthesizer speechSynthesizer;

    /**
     * @param handler the caller's handler; the events reach it through the config's listener
     */
    public TtsSynthesizer(Context context, TtsConfig config, Handler handler) {
        speechSynthesizer = SpeechSynthesizer.getInstance();
        speechSynthesizer.setContext(context);
        speechSynthesizer.setSpeechSynthesizerListener(config.getListener());
        speechSynthesizer.setAppId(config.getAppId());
        speechSynthesizer.setApiKey(config.getAppKey(), config.getSecretKey());
        // Every map entry is passed as a string parameter before initTts, so the engine starts
        // with them applied.
        for (Map.Entry<String, String> param : config.getParams().entrySet()) {
            speechSynthesizer.setParam(param.getKey(), param.getValue());
        }
        // Initialization comes last, once all settings are in place.
        speechSynthesizer.initTts(config.getTtsMode());
    }

    @Override
    public void speak(String text) {
        speechSynthesizer.speak(text);
    }

    @Override
    public void batchSpeak(List<Pair<String, String>> texts) {
        List<SpeechSynthesizeBag> bags = new ArrayList<SpeechSynthesizeBag>();
        // One bag per pair, in list order: first is the text, second the utterance id the listener
        // later reports; an empty list sends an empty batch.
        for (Pair<String, String> text : texts) {
            SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
            bag.setText(text.first);
            bag.setUtteranceId(text.second);
            bags.add(bag);
        }
        speechSynthesizer.batchSpeak(bags);
    }

    @Override
    public void stop() {
        speechSynthesizer.stop();
    }
}
