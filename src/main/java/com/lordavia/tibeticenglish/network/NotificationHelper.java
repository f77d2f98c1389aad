/*
 * Shows an ongoing, minimum-priority notification with a custom layout that opens QuickActivity
 * when tapped.
 */
package com.lordavia.tibeticenglish.network;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.lordavia.common.MyApp;
import com.lordavia.tibeticenglish.QuickActivity;
import com.lordavia.xiaomi.tibeticenglish.R;

public class NotificationHelper {
    public static void showTranslateNotification(Context context) {
        Intent showIntent = new Intent(context, QuickActivity.class);
        // The value 7 serves as the notification id, the extra passed to QuickActivity and the
        // PendingIntent request code. Calling this again therefore replaces the same notification
        // and its intent.
        final int textNotifyId = 7;
        showIntent.putExtra("notification", textNotifyId);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "translate");
        RemoteViews notifyView = new RemoteViews(MyApp.getAppContext().getPackageName(), R.layout.notify_layout);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Ongoing with auto-cancel off keeps the notification in the shade after a tap, and
        // only-alert-once lets a repeat call update it silently. FLAG_CANCEL_CURRENT discards any
        // earlier PendingIntent with request code 7 before a new one is made.
        notificationManager.notify(textNotifyId,
                builder
                        .setContent(notifyView)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setPriority(Notification.PRIORITY_MIN)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .setOnlyAlertOnce(true)
                        // Set PendingIntent into Notification
                        .setContentIntent(PendingIntent.getActivity(context, textNotifyId, showIntent, PendingIntent.FLAG_CANCEL_CURRENT))
                        .build());
    }
}
