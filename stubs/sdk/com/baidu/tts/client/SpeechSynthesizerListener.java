// Stand-in for the Baidu TTS SDK (not served by any registry): the synthesis callbacks.
package com.baidu.tts.client;

/**
 * Told of each utterance's synthesis and playback.
 */
public interface SpeechSynthesizerListener {
    void onSynthesizeStart(String utteranceId);

    void onSynthesizeFinish(String utteranceId);

    void onSpeechStart(String utteranceId);

    void onSpeechFinish(String utteranceId);
}
