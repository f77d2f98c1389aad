/*
 * Holds action strings built from the app's package name and sends app-local broadcasts through
 * LocalBroadcastManager, so apps outside the process never receive them.
 */
package com.lordavia.common;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class AppBroadcasts {
    /**
     * Evaluated when the class loads, so MyApp.onCreate must have set the context first.
     */
    public static final String packageName = MyApp.getAppContext().getPackageName();
    public static final String commentedAction = packageName + ".COMMENTED";
    public static final String deleteVideoAction = packageName + ".DELETE_VIDEO";
    public static final String removeAdAction = packageName + ".ACTION_REMOVE_AD";

    public static void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(MyApp.getAppContext()).sendBroadcast(intent);
    }

    public static void sendCommentedBroadcast() {
        Intent intent = new Intent();
        intent.setAction(commentedAction);
        sendLocalBroadcast(intent);
    }
}
