// Stand-in for the Baidu TTS SDK (not served by any registry): synthesis modes.
package com.baidu.tts.client;

/**
 * How the engine synthesises; MIX uses the online voice with the offline models as fallback.
 */
public enum TtsMode {
    MIX
}
