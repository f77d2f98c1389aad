/*
 * Turns the engine's four per-utterance callbacks into log lines and Messages. Each callback calls
 * send with its own event code and name. send logs the event, then posts a Message to the handler,
 * so the events are received on the handler's thread.
 */
package com.lordavia.tts.listener;

import android.os.Handler;
import android.util.Log;

import com.baidu.tts.client.SpeechSynthesizerListener;

/**
 * The engine's listener: logs each event of an utterance and hands it to the handler as a
 * Message (what = one of the EVENT_ codes, obj = the utterance id).
 */
public class SpeechListener implements SpeechSynthesizerListener {
    /**
     * Codes 1 to 4 become Message.what, for a handler to switch on.
     */
    public static final int EVENT_SYNTHESIZE_START = 1;
    public static final int EVENT_SYNTHESIZE_FINISH = 2;
    public static final int EVENT_SPEECH_START = 3;
    public static final int EVENT_SPEECH_FINISH = 4;
    private static final String TAG = "SpeechListener";

    private final Handler handler;

    public SpeechListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onSynthesizeStart(String utteranceId) {
        send(EVENT_SYNTHESIZE_START, "onSynthesizeStart", utteranceId);
    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
        send(EVENT_SYNTHESIZE_FINISH, "onSynthesizeFinish", utteranceId);
    }

    @Override
    public void onSpeechStart(String utteranceId) {
        send(EVENT_SPEECH_START, "onSpeechStart", utteranceId);
    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        send(EVENT_SPEECH_FINISH, "onSpeechFinish", utteranceId);
    }

    private void send(int what, String event, String utteranceId) {
        Log.i(TAG, event + " " + utteranceId);
        // Without a handler the events are only logged.
        if (handler != null) {
            // The utterance id goes into obj, e.g. what 4 with obj set to that id when speech of
            // an utterance finishes.
            handler.sendMessage(handler.obtainMessage(what, utteranceId));
        }
    }
}
