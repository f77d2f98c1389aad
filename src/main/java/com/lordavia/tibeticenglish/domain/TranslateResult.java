/*
 * Adds destination text and its int language code to Result.
 */
package com.lordavia.tibeticenglish.domain;

/**
 * 翻译结果
 */
public class TranslateResult extends Result{
    // 翻译结果
    private String mDstText;
    private int mDstLang;

    public String getDstText() {
        return mDstText;
    }

    public void setDstText(String dstText) {
        mDstText = dstText;
    }

    public int getDstLang() {
        return mDstLang;
    }

    public void setDstLang(int dstLang) {
        mDstLang = dstLang;
    }
}
