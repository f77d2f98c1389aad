/*
 * Turns a raw response into a result by deleting a fixed prefix string, trimming whitespace and
 * setting the result code to 1.
 */
package com.lordavia.tibeticenglish.translate.plugin.fantizi;

import com.lordavia.tibeticenglish.domain.TranslateResult;

public class FantiziResultParser {

    public TranslateResult parse(String resp) {
        TranslateResult result = new TranslateResult();
        result.setDstText(resp.replace("Www.fantizi5.com ", "").trim());
        result.setResult(1);
        return result;
    }
}
