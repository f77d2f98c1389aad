/*
 * Mutable holder for a translation reply: source and target language, an error code and message,
 * and a list of ResultPair entries. Every field starts null and is only filled through its setter.
 */
package com.lordavia.tibeticenglish.translate.plugin.baidu;

import java.util.List;

public class BaiduResult {
    private String mFrom;
    private String mTo;
    private String mError_code;
    private String mError_msg;
    /**
     * This stays null until setTrans_result is called, and the getter hands back the same list
     * reference rather than a copy.
     */
    private List<ResultPair> mTrans_result;

    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String mFrom) {
        this.mFrom = mFrom;
    }

    public String getTo() {
        return mTo;
    }

    public void setTo(String mTo) {
        this.mTo = mTo;
    }

    public String getError_code() {
        return mError_code;
    }

    public void setError_code(String mError_code) {
        this.mError_code = mError_code;
    }

    public String getError_msg() {
        return mError_msg;
    }

    public void setError_msg(String mError_msg) {
        this.mError_msg = mError_msg;
    }

    public List<ResultPair> getTrans_result() {
        return mTrans_result;
    }

    public void setTrans_result(List<ResultPair> mTrans_result) {
        this.mTrans_result = mTrans_result;
    }
}
