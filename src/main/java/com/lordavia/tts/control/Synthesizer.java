/*
 * Three calls: speak one text, speak a list of texts each carrying its own utterance id, and stop.
 */
package com.lordavia.tts.control;

import android.util.Pair;

import java.util.List;

/**
 * What TtsController asks of a speech engine.
 */
public interface Synthesizer {
    void speak(String text);

    /**
     * @param texts each pair is (text, utterance id)
     */
    void batchSpeak(List<Pair<String, String>> texts);

    void stop();
}
