package com.lordavia.tibeticenglish.domain;

import java.util.List;

/**
 * Holds the phrase and history lists as passed, without copying them or supplying defaults, so
 * either getter may return null.
 */
public class Blend {
    // 短语 和 历史记录
    private List<Phrase> bPhrase;
    private List<History> bHistories;

    public List<Phrase> getbPhrase() {
        return bPhrase;
    }

    public void setbPhrase(List<Phrase> bPhrase) {
        this.bPhrase = bPhrase;
    }

    public List<History> getbHistories() {
        return bHistories;
    }

    public void setbHistories(List<History> bHistories) {
        this.bHistories = bHistories;
    }
}
