/*
 * Extracts translated text from an HTML page. It takes everything between a textarea opening tag
 * that ends in id="txt2" and the next closing textarea tag, then trims it and sets the result code
 * to 1.
 */
package com.lordavia.tibeticenglish.translate.plugin.utibet;

import com.lordavia.tibeticenglish.domain.TranslateResult;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MtResultParser {
    private static String startRegex = "<textarea [^>]* id=\\\"txt2\\\">";
    private static String endRegex = "</textarea>";
    private static Pattern startPattern = Pattern.compile(startRegex);
    private static Pattern endPattern = Pattern.compile(endRegex);

    public TranslateResult parse(String resp) throws ParseException {
        Matcher m = startPattern.matcher(resp);
        TranslateResult result = new TranslateResult();
        if (m.find()) {
            int start = m.end();
            m = endPattern.matcher(resp);
            // The end tag is searched from where the opening tag ended, so any earlier closing tag
            // is ignored. If either tag is missing, a ParseException with offset 0 is thrown.
            if (m.find(start)) {
                int end = m.start();
                result.setDstText(resp.substring(start, end).trim());
                result.setResult(1);
            }else {
                throw new ParseException("Parse result failed!", 0);
            }
        } else {
            throw new ParseException("Parse result failed!", 0);
        }
        return result;
    }
}
