// Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk): hands shares to the Weibo app, if any, and
// reads its answer; it does no network work of its own.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

/**
 * Keeps the app's Weibo registration; share handlers register under it.
 */
public class WbSdk {
    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    public static boolean isInstalled() {
        return authInfo != null;
    }
}
