/*
 * Tracks whether the app is visible by counting started activities through the lifecycle callbacks
 * registered in onCreate. When the count falls to zero outside a configuration change, the app is
 * marked as in the background. The next start then sets a one-shot return flag, which takeReturn
 * hands out and clears; onSplashStart clears it early.
 */
package com.lordavia.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the started activities, so that a start after all of them were stopped is seen as a
 * return from the background (taken by AppBaseActivity.onResume). The splash's own start is not,
 * nor the restart of an activity recreated for a configuration change.
 */
public class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private int startedActivities;
    /**
     * Starts false, so the first start on a cold launch is not taken as a return.
     */
    private boolean inBackground;
    private boolean returning;
    private boolean adsEnabled = true;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    public void onSplashStart() {
        returning = false;
    }

    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    /**
     * True once after a return from the background.
     */
    public boolean takeReturn() {
        boolean result = returning;
        returning = false;
        return result;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the count from before this start. With one activity, Home
        // takes the count from 1 to 0 and sets inBackground; reopening takes it from 0 to 1 and
        // sets returning.
        if (startedActivities++ == 0 && inBackground) {
            inBackground = false;
            returning = true;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedActivities == 0 && !activity.isChangingConfigurations()) {
            inBackground = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
