/*
 * Holds one translation history entry: source and destination text with their int language codes,
 * a creation timestamp and a favourite flag. It is a plain bean. Its only behaviour is toString,
 * which flattens every field into one comma-joined line.
 */
package com.lordavia.tibeticenglish.domain;

/**
 * 翻译历史记录
 */
public class History {
    private int mId;
    private String mSrcText;
    private int mSrcLang;
    private int mDstLang;
    private String mDstText;
    /**
     * Stored as given. No clock is read here, so it stays 0 until setCreateTime is called.
     */
    private long mCreateTime;// 创建时间戳
    private boolean mIsFavorite;// 默认不收藏

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getSrcText() {
        return mSrcText;
    }

    public void setSrcText(String srcText) {
        mSrcText = srcText;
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

    public String getDstText() {
        return mDstText;
    }

    public void setDstText(String dstText) {
        mDstText = dstText;
    }

    public long getCreateTime() { return mCreateTime; }

    public void setCreateTime(long createTime) { mCreateTime = createTime; }

    public boolean isFavorite() {
        return mIsFavorite;
    }

    public void setFavorite(boolean favorite) {
        mIsFavorite = favorite;
    }

    @Override
    public String toString() {
        // Fields are joined in declaration order without escaping, and null text prints as "null".
        // For example, id 3, "hi", 1, 2, "hola", 1000, false gives "3,hi,1,2,hola,1000,false".
        return mId + "," + mSrcText + "," + mSrcLang + "," + mDstLang + "," + mDstText + ","
                + mCreateTime + "," + mIsFavorite;
    }
}
