/*
 * Carries the values of one feedback submission: the texts, contact details, image data and names,
 * keys and two int fields, each exposed only by a getter.
 */
package com.lordavia.tibeticenglish.translate.plugin.feedback.dt;

/**
 * The values of a feedback the app sends (FeedbackClient.submitFeedback).
 */
public class FeedbackDto {
    private String feedback;
    private String particulars;
    private String phone;
    private String email;
    private String imgs;
    private String imgNames;
    private String appKey;
    /**
     * Both int fields default to 0 when never set, and the String fields default to null.
     */
    private int peply;
    private String androidKey;
    private int type;

    public String getFeedback() {
        return feedback;
    }

    public String getParticulars() {
        return particulars;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getImgs() {
        return imgs;
    }

    public String getImgNames() {
        return imgNames;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getPeply() {
        return peply;
    }

    public String getAndroidKey() {
        return androidKey;
    }

    public int getType() {
        return type;
    }
}
