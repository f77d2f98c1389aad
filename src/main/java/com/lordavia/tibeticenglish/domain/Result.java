/*
 * Holds one int outcome code with a getter and a setter.
 */
package com.lordavia.tibeticenglish.domain;

/**
 * Outcome code of an operation; 1 means success.
 */
public class Result {
    private int mResult;

    public int getResult() {
        return mResult;
    }

    public void setResult(int result) {
        mResult = result;
    }
}
