/*
 * Describes a prize with an icon, a description and an int win rate. The icon and the text can
 * each come as a ready object or as a resource id that is resolved later through a Context.
 */
package com.lordavia.tibeticenglish.domain;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class Award{
    /**
     * Zero counts as unset: getIcon resolves this id only when it is nonzero.
     */
    private int mIconRes;// 描述图标
    private int mDescRes;// 描述文字资源

    private String mDescription;// 描述文字
    private Drawable mIcon;// 描述图标

    // 胜率
    private int mWinRate;

    /**
     * Each constructor fills one icon form and one text form. The rest keep 0 or null, so the
     * getters fall through to whichever form was given.
     */
    public Award(Drawable icon, String description, int winRate) {
        mIcon = icon;
        mDescription = description;
        mWinRate = winRate;
    }

    public Award(int iconRes, int descRes, int winRate) {
        mIconRes = iconRes;
        mDescRes = descRes;
        mWinRate = winRate;
    }

    public Award(int iconRes, String description, int winRate) {
        mIconRes = iconRes;
        mDescription = description;
        mWinRate = winRate;
    }

    /**
     * For example, Award(res, "x", 50) leaves mIcon null, so a non-null context loads res. A null
     * context returns null here.
     */
    public Drawable getIcon(Context context) {
        // 优先获取直接设置的Icon
        if (mIcon != null) return mIcon;

        // 其次用资源值
        if (mIconRes != 0 && context != null) {
            // From Lollipop on, the overload that takes a theme is used, here with no theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return context.getResources().getDrawable(mIconRes, null);
            } else {
                return context.getResources().getDrawable(mIconRes);
            }
        }
        return null;
    }

    public String getDescription(Context context) {
        // 优先获取直接设置的描述文字
        if (mDescription != null) return mDescription;

        // 其次用资源值
        if (mDescRes != 0 && context != null) return context.getString(mDescRes);
        return null;
    }

    public int getWinRate() {
        return mWinRate;
    }
}
