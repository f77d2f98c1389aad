/*
 * Bundles a list of phrases with a list of history records. Both lists are stored by reference and
 * stay null until they are set.
 */
package com.lordavia.tibeticenglish.domain;

import java.util.List;

public class Blend {
    // 短语 和 历史记录
    private List<Phrase> mPhrases;
    private List<History> mHistories;

    public List<Phrase> getPhrases() {
        return mPhrases;
    }

    public void setPhrases(List<Phrase> phrases) {
        mPhrases = phrases;
    }

    public List<History> getHistories() {
        return mHistories;
    }

    public void setHistories(List<History> histories) {
        mHistories = histories;
    }
}
