// Stand-in for the Baidu TTS SDK (not served by any registry): one utterance of a batch.
package com.baidu.tts.client;

/**
 * A text and the utterance id the listener is told it under.
 */
public class SpeechSynthesizeBag {
    private String text;
    private String utteranceId;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUtteranceId() {
        return utteranceId;
    }

    public void setUtteranceId(String utteranceId) {
        this.utteranceId = utteranceId;
    }
}
