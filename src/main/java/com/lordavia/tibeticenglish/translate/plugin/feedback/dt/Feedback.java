/*
 * Read-only feedback entry with getters only. FeedbackAdapter shows its content and time and
 * passes all six values to its item listener.
 */
package com.lordavia.tibeticenglish.translate.plugin.feedback.dt;

/**
 * One feedback entry of the list the server keeps for a device.
 */
public class Feedback {
    private int ID;
    private String imgNames;
    private String version;
    private String content;
    /**
     * The time is kept as text and shown exactly as stored.
     */
    private String time;
    private String imgs;

    public int getID() {
        return ID;
    }

    public String getImgNames() {
        return imgNames;
    }

    public String getVersion() {
        return version;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public String getImgs() {
        return imgs;
    }
}
