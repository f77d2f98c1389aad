/*
 * Holds a translation request: source text plus source and destination int language codes. Setting
 * the source text also hands it to Logger.d.
 */
package com.lordavia.tibeticenglish.domain;

import com.lordavia.log.Logger;

/**
 * 翻译请求参数
 */
public class TranslateParams {
    private String mSrcText;
    private int mSrcLang;

    private int mDstLang;

    public String getSrcText() {
        return mSrcText;
    }

    public void setSrcText(String srcText) {
        mSrcText = srcText;

        // Every source text set here, null included, is passed to Logger.d.
        Logger.d(srcText);
    }

    public int getSrcLang() {
        return mSrcLang;
    }

    public void setSrcLang(int srcLang) {
        mSrcLang = srcLang;
    }

    public int getDstLang() {
        return mDstLang;
    }

    public void setDstLang(int dstLang) {
        mDstLang = dstLang;
    }
}
