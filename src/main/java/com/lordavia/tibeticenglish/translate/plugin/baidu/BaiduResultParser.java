/*
 * Turns a Baidu JSON reply into a TranslateResult with result code 1, or throws when the reply
 * carries an error_code.
 */
package com.lordavia.tibeticenglish.translate.plugin.baidu;

import com.lordavia.tibeticenglish.domain.TranslateResult;
import com.lordavia.tibeticenglish.network.GsonFactory;

/**
 * Reads Baidu's JSON reply: the dst values of trans_result joined by new lines. An error reply
 * (error_code) throws IllegalStateException.
 */
public class BaiduResultParser {

    public TranslateResult parse(String resp) {
        BaiduResult baiduResult = GsonFactory.createGson().fromJson(resp, BaiduResult.class);
        // The error check comes first, so an error reply is never read for translations.
        if (baiduResult.getError_code() != null) {
            throw new IllegalStateException("Baidu error " + baiduResult.getError_code() + ": " + baiduResult.getError_msg());
        }
        StringBuilder dst = new StringBuilder();
        for (ResultPair pair : baiduResult.getTrans_result()) {
            // The separator goes only between entries: dst values a and b give a\nb, and a single
            // entry comes out unchanged.
            if (dst.length() > 0) {
                dst.append("\n");
            }
            dst.append(pair.getDst());
        }
        TranslateResult result = new TranslateResult();
        result.setDstText(dst.toString());
        result.setResult(1);
        return result;
    }
}
