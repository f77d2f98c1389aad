// Stand-in for the QQ open SDK (com.tencent.tauth), behaving as on a device with no QQ app installed.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Entry point for QQ sharing and group joining. With no QQ app there is nothing to hand a share to:
 * shares fail with error code -6 and no activity result ever belongs to QQ.
 */
public class Tencent {
    /** Error code of a share that finds no QQ app. */
    public static final int ERROR_NO_CLIENT = -6;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(ERROR_NO_CLIENT));
    }

    public boolean isQQInstalled(Context context) {
        return false;
    }

    public boolean joinQQGroup(Activity activity, String groupKey) {
        return false;
    }

    /**
     * Passes an activity result to the listener if it answers a QQ request; none does here.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
