/*
 * Process-wide settings, created once by init with a channel name. The feature switches return
 * fixed values: ads, promotion and the permission exemption are all false.
 */
package com.lordavia.core.settings;

/**
 * The build's app settings: the channel set by MyApp, with ads, promotion and the permission
 * exemption all off.
 */
public class AppSettings {
    /**
     * Stays null until init runs, so getInstance returns null before that; a second init replaces
     * the instance.
     */
    private static AppSettings instance;
    private final String channel;

    private AppSettings(String channel) {
        this.channel = channel;
    }

    public static void init(String channel) {
        instance = new AppSettings(channel);
    }

    public static AppSettings getInstance() {
        return instance;
    }

    public String getChannel() {
        return channel;
    }

    public boolean isAdEnabled() {
        return false;
    }

    public boolean isPromotionEnabled() {
        return false;
    }

    public boolean isPermissionExempt() {
        return false;
    }

    /**
     * The channel's ad key; this build has none.
     */
    public String getDefaultKey() {
        return "";
    }

    /**
     * The ad loader's configuration; this build has none.
     */
    public String getAdConfig() {
        return "";
    }
}
