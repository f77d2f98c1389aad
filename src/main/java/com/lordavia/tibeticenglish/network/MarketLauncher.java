/*
 * Builds a market details intent for this app's package, optionally tied to one store app, and
 * either starts it or shows a No_Market toast.
 */
package com.lordavia.tibeticenglish.network;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lordavia.xiaomi.tibeticenglish.R;

/**
 * Opens this app's page in an app store (market://details?id=package).
 */
public class MarketLauncher {
    public static void openGooglePlay(Activity activity) {
        open(activity, "com.android.vending");
    }

    public static void openAppMarket(Activity activity) {
        open(activity, null);
    }

    private static void open(Activity activity, String storePackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        // A null package, which openAppMarket passes, lets any app that handles market links take
        // the intent.
        intent.setPackage(storePackage);
        // Checking resolveActivity first avoids ActivityNotFoundException when no app can handle
        // the intent.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, R.string.No_Market, Toast.LENGTH_LONG).show();
        }
    }
}
