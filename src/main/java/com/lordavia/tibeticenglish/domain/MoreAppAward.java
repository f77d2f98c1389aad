/*
 * Extends Award with details of another app: its name, URL, icon resource id and description. The
 * name and the description each keep either a literal string or a string resource id. Every setter
 * for one form clears the other form. The getters return the string first, then resolve the
 * resource through the Context, and otherwise return null.
 */
package com.lordavia.tibeticenglish.domain;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 更多应用奖励
 */
public class MoreAppAward extends Award {

    private String mAppName;// 应用名称
    private int mAppNameRes;// 应用名称资源 id

    private String mAppUrl;// 应用地址

    /**
     * Only stored and returned; no Drawable is loaded from it here.
     */
    private int mAppIconRes;// 应用图标

    private String mAppDescription;// 应用描述
    private int mAppDescriptionRes;// 应用描述资源 id

    /**
     * The three constructors only forward to Award. The app fields start null or 0.
     */
    public MoreAppAward(Drawable icon, String description, int winRate) {
        super(icon, description, winRate);
    }

    public MoreAppAward(int iconRes, int descRes, int winRate) {
        super(iconRes, descRes, winRate);
    }

    public MoreAppAward(int iconRes, String description, int winRate) {
        super(iconRes, description, winRate);
    }

    /**
     * Unlike Award.getDescription, this does not check context for null. A caller must pass a
     * non-null context whenever only a resource id is set.
     */
    public String getAppName(Context context) {
        // 优先使用直接设置的
        if (mAppName != null) {
            return mAppName;
        } else if (mAppNameRes != 0) {
            return context.getString(mAppNameRes);
        }
        return null;
    }

    public void setAppName(String appName) {
        mAppName = appName;
        mAppNameRes = 0;
    }

    /**
     * Clearing the string is needed because the getter checks the string first; otherwise an older
     * string would hide this id.
     */
    public void setAppName(int appNameRes) {
        mAppNameRes = appNameRes;
        mAppName = null;
    }

    public String getAppUrl() {
        return mAppUrl;
    }

    public void setAppUrl(String appUrl) {
        mAppUrl = appUrl;
    }

    public int getAppIconRes() {
        return mAppIconRes;
    }

    public void setAppIconRes(int appIconRes) {
        mAppIconRes = appIconRes;
    }

    /**
     * Same order as getAppName, with the same non-null context precondition when only the resource
     * id is set.
     */
    public String getAppDescription(Context context) {
        // 优先使用直接设置的
        if (mAppDescription != null) {
            return mAppDescription;
        } else if (mAppDescriptionRes != 0) {
            return context.getString(mAppDescriptionRes);
        }
        return null;
    }

    public void setAppDescription(String description) {
        mAppDescription = description;
        mAppDescriptionRes = 0;
    }

    /**
     * Nulls the string so that the resource id takes effect in getAppDescription.
     */
    public void setAppDescription(int descriptionRes) {
        mAppDescriptionRes = descriptionRes;
        mAppDescription = null;
    }
}
