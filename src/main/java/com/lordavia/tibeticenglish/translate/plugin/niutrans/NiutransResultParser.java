/*
 * Parses a Niutrans JSON reply into a TranslateResult with result code 1.
 */
package com.lordavia.tibeticenglish.translate.plugin.niutrans;

import com.lordavia.tibeticenglish.domain.TranslateResult;
import com.lordavia.tibeticenglish.network.GsonFactory;

import java.text.ParseException;

/**
 * Reads Niutrans' JSON reply: tgt_text is the translation; a reply with error_code, or none,
 * throws ParseException.
 */
public class NiutransResultParser {

    public TranslateResult parse(String resp) throws ParseException {
        // A null reply, which Retrofit gives for an error status, is treated like an unreadable
        // one and never reaches Gson.
        NiutransResult niutransResult = resp == null ? null : GsonFactory.createGson().fromJson(resp, NiutransResult.class);
        if (niutransResult == null || niutransResult.mError_code != null || niutransResult.mTgt_text == null) {
            throw new ParseException("Parse result failed!", 0);
        }
        TranslateResult result = new TranslateResult();
        // Only leading and trailing whitespace is removed; inner line breaks stay.
        result.setDstText(niutransResult.mTgt_text.trim());
        result.setResult(1);
        return result;
    }

    private static class NiutransResult {
        private String mTgt_text;
        private String mError_code;
    }
}
