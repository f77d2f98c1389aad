/*
 * Holds one phrase: source and destination text with int language codes, a third text in another
 * language, an int category and a favourite flag. Every accessor reads or writes one field
 * directly, with no checks. Strings default to null and ints to 0.
 */
package com.lordavia.tibeticenglish.domain;

/**
 * 短语
 */
public class Phrase {
    private int mId;
    private String mSrcTxt;
    private int mSrcLang;
    private String mDstTxt;
    private int mDstLang;
    // 其他语种
    private String mOtherText;
    private int mOtherLang;
    // 分类
    private int mCategory;
    /**
     * false until setmIsFavorite(true) is called.
     */
    private boolean mIsFavorite;// 是否收藏
    public int getmId() {
        return mId;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public String getmSrcTxt() {
        return mSrcTxt;
    }

    public void setmSrcTxt(String mSrcTxt) {
        this.mSrcTxt = mSrcTxt;
    }

    public int getmSrcLang() {
        return mSrcLang;
    }

    public void setmSrcLang(int mSrcLang) {
        this.mSrcLang = mSrcLang;
    }

    public String getmDstTxt() {
        return mDstTxt;
    }

    public void setmDstTxt(String mDstTxt) {
        this.mDstTxt = mDstTxt;
    }

    public int getmDstLang() {
        return mDstLang;
    }

    public void setmDstLang(int mDstLang) {
        this.mDstLang = mDstLang;
    }

    public String getmOtherText() {
        return mOtherText;
    }

    public void setmOtherText(String mOtherText) {
        this.mOtherText = mOtherText;
    }

    public int getmOtherLang() {
        return mOtherLang;
    }

    public void setmOtherLang(int mOtherLang) {
        this.mOtherLang = mOtherLang;
    }

    public int getmCategory() {
        return mCategory;
    }

    public void setmCategory(int mCategory) {
        this.mCategory = mCategory;
    }

    /**
     * The boolean getter uses the "is" prefix, so bean-style tools see the property as
     * mIsFavorite.
     */
    public boolean ismIsFavorite() {
        return mIsFavorite;
    }

    public void setmIsFavorite(boolean mIsFavorite) {
        this.mIsFavorite = mIsFavorite;
    }
}
