/*
 * Maps an index to a code by array lookup.
 */
package com.lordavia.tibeticenglish.translate.plugin.baidu;

/**
 * Baidu language codes for the app's languages from index 1 of R.array.languages on: the caller
 * passes the app index minus one.
 */
public class LanguageCodeMapper {
    private static final String[] CODES = {"zh", "en"};

    public static String toCode(int index) {
        // Only 0 and 1 are valid: 0 gives zh, and any other index throws
        // ArrayIndexOutOfBoundsException.
        return CODES[index];
    }
}
