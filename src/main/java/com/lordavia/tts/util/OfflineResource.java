/*
 * Builds the two model file paths for a voice under files/tts, creating that folder if needed.
 * Only the paths are made; whether the model files exist isn't checked.
 */
package com.lordavia.tts.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Where the offline text and speech models for a voice type lie, under the app's files folder.
 */
public class OfflineResource {
    private final String textModelFile;
    private final String speechModelFile;

    /**
     * @param voiceType "M", the male voice (the only one the app asks for)
     * @throws IOException for another voice type, or when the model folder can't be made
     */
    public OfflineResource(Context context, String voiceType) throws IOException {
        // Any other type, null included, fails before touching the disk.
        if (!"M".equals(voiceType)) {
            throw new IOException("no offline voice " + voiceType);
        }
        File dir = new File(context.getFilesDir(), "tts");
        // mkdirs is only tried when no folder exists; if a plain file named tts is there, mkdirs
        // fails and the constructor throws.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can't make " + dir);
        }
        // Absolute paths, so callers can hand them on as they are.
        textModelFile = new File(dir, "tts_text.dat").getAbsolutePath();
        speechModelFile = new File(dir, "tts_speech_male.dat").getAbsolutePath();
    }

    public String getTextModelFile() {
        return textModelFile;
    }

    public String getSpeechModelFile() {
        return speechModelFile;
    }
}
