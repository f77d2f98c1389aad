// Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk): hands shares to the Weibo app, if any, and
// reads its answer; it does no network work of its own.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Sends a message to the Weibo app, which answers with a new intent to the sharing activity; that
 * intent goes through doResultIntent to the activity's WbShareCallback.
 */
public class WbShareHandler {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    /** Int extra of the Weibo app's answer: RESULT_SUCCESS, RESULT_CANCEL or RESULT_FAIL. */
    public static final String EXTRA_RESULT = "com.sina.weibo.sdk.share.RESULT";
    public static final String EXTRA_IMAGE = "com.sina.weibo.sdk.share.IMAGE";
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_FAIL = 2;

    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = WbSdk.isInstalled();
        return registered;
    }

    /**
     * Opens the Weibo app's share screen with the message; with no Weibo app nothing is sent.
     */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (!registered) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(WEIBO_PACKAGE);
        intent.setType("image/png");
        if (message.imageObject != null) {
            intent.putExtra(EXTRA_IMAGE, message.imageObject.imageData);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No Weibo app to take it.
        }
    }

    /**
     * Tells the callback the Weibo app's answer; an intent without one is ignored.
     */
    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra(EXTRA_RESULT)) {
            return;
        }
        switch (intent.getIntExtra(EXTRA_RESULT, RESULT_FAIL)) {
            case RESULT_SUCCESS:
                callback.onWbShareSuccess();
                break;
            case RESULT_CANCEL:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }
}
