/*
 * Mutable pair of a source string and its translated string; both are null until their setters are
 * called.
 */
package com.lordavia.tibeticenglish.translate.plugin.baidu;

public class ResultPair {
    private String mSrc;
    private String mDst;

    public String getSrc() {
        return mSrc;
    }

    public void setSrc(String mSrc) {
        this.mSrc = mSrc;
    }

    public String getDst() {
        return mDst;
    }

    public void setDst(String mDst) {
        this.mDst = mDst;
    }
}
