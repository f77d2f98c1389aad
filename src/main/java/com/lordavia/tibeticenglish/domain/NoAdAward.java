/*
 * An Award that also carries a long duration for ad removal. The constructors forward to Award,
 * and the duration is 0 until set.
 */
package com.lordavia.tibeticenglish.domain;

import android.graphics.drawable.Drawable;

/**
 * 去广告
 */
public class NoAdAward extends Award {
    // 去广告持续时间
    private long mDuration;

    public NoAdAward(Drawable icon, String description, int winRate) {
        super(icon, description, winRate);
    }

    public NoAdAward(int iconRes, int descRes, int winRate) {
        super(iconRes, descRes, winRate);
    }

    public NoAdAward(int iconRes, String description, int winRate) {
        super(iconRes, description, winRate);
    }

    /**
     * Returned as stored; no unit is applied or converted here.
     */
    public long getDuration() { return mDuration; }

    public void setDuration(long duration) { mDuration = duration; }
}
