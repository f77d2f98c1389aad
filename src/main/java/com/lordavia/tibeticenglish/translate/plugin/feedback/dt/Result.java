/*
 * Generic server reply with a string code, a message and typed data.
 */
package com.lordavia.tibeticenglish.translate.plugin.feedback.dt;

/**
 * The feedback server's reply: code ("20000" = success), message and data.
 */
public class Result<T> {
    private String code;
    private String msg;
    /**
     * The caller chooses the type; UpdateRepository reads Result<UpdateResult>.
     */
    private T data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
