/*
 * Decides from stored preferences whether to ask the user for a review, and watches whether the
 * user leaves straight to the home screen. checkGotoComment calls shouldShowComment and notes the
 * current home launcher package. One second later, on the main thread, it clears a hide flag if
 * the top task belongs to that launcher. The activity is held weakly, so the prompter does not
 * keep it alive.
 */
package com.lordavia.tibeticenglish.network;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.lordavia.framework.ServiceLocator;
import com.lordavia.e.preference.PreferenceStore;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 评论暗示
 */
public class CommentPrompter<T extends FragmentActivity> {
    private final int timeout = 10000;
    private WeakReference<T> activityRef;
    private boolean hasChecked; //是否已经检查过


    public CommentPrompter(T activity) {
        activityRef = new WeakReference<T>(activity);
    }


    public boolean shouldShowComment() {
        PreferenceStore preference = (PreferenceStore) ServiceLocator.getService("WALLF_PREFERENCE_SERVICE");
        boolean isCommented = preference.getBoolean("KEY_IS_COMMENTED");
        // A missing count defaults to 0, so with no stored count the result is false. A count of 1
        // or more with no comment recorded gives true.
        int remainCount = preference.getIntOrDefault("KEY_REMAIN_NO_COMMENT_COUNT", 0);
        if (isCommented || remainCount < 1 || (remainCount - 1) % 1 != 0) {
            return false;
        }
        return true;
    }

    /**
     * 检查此次进入是否直接退出,如果直接退出就去好评
     */
    public void checkGotoComment() {
        hasChecked = true;
        if (!shouldShowComment()) return;
        final ActivityManager activityManager = (ActivityManager) activityRef.get().getSystemService(Context.ACTIVITY_SERVICE);
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = activityRef.get().getPackageManager().resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // The launcher package is resolved now, while the activity is at hand, so the delayed
        // check needs only the package name.
        final String currentHomePackage = resolveInfo.activityInfo.packageName;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the single top task is asked for. If its top activity is the launcher,
                    // the user went home within the one-second delay.
                    List<ActivityManager.RunningTaskInfo> forgroundTaskInfo = activityManager.getRunningTasks(1);
                    if (forgroundTaskInfo != null && forgroundTaskInfo.size() > 0) {
                        ActivityManager.RunningTaskInfo topTask = forgroundTaskInfo.get(0);
                        if (topTask.topActivity.getPackageName().equals(currentHomePackage)) {
                            PreferenceStore preference = (PreferenceStore) ServiceLocator.getService("WALLF_PREFERENCE_SERVICE");
                            preference.putBoolean("KEY_HIDE_GOTO_COMMENT_DLG", false);
                        }
                    }
                } catch (Exception e) {
                    // Any failure while reading tasks is handled like a return to the home screen
                    // and clears the hide flag too.
                    PreferenceStore preference = (PreferenceStore) ServiceLocator.getService("WALLF_PREFERENCE_SERVICE");
                    preference.putBoolean("KEY_HIDE_GOTO_COMMENT_DLG", false);
                }
            }
        }, 1000);
    }
}
