/*
 * Holds one translation card: source and destination text, each with an int language code, plus a
 * group id and the id of the history record it came from. Ints default to 0 and strings to null
 * until set.
 */
package com.lordavia.tibeticenglish.domain;

/**
 * 卡片信息
 */
public class Card {
    /**
     * Card's own id, separate from mHistoryId.
     */
    private int mId;
    private String mSrcTxt;
    private int mSrcLang;
    private String mDstTxt;
    private int mDstLang;
    /**
     * Int id of the group this card belongs to; 0 until set.
     */
    private int mGroupId;
    // 对应的历史记录 id
    private int mHistoryId;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getSrcTxt() {
        return mSrcTxt;
    }

    public void setSrcTxt(String srcTxt) {
        mSrcTxt = srcTxt;
    }

    public int getSrcLang() {
        return mSrcLang;
    }

    public void setSrcLang(int srcLang) {
        mSrcLang = srcLang;
    }

    public String getDstTxt() {
        return mDstTxt;
    }

    public void setDstTxt(String dstTxt) {
        mDstTxt = dstTxt;
    }

    public int getDstLang() {
        return mDstLang;
    }

    public void setDstLang(int dstLang) {
        mDstLang = dstLang;
    }

    public int getGroupId() {
        return mGroupId;
    }

    public void setGroupId(int groupId) {
        mGroupId = groupId;
    }

    public int getHistoryId() {
        return mHistoryId;
    }

    public void setHistoryId(int historyId) {
        mHistoryId = historyId;
    }
}
