/*
 * Puts plain text on the system clipboard as its primary clip, replacing whatever was there, under
 * the clip label "coupon code".
 */
package com.lordavia.tibeticenglish.network;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardHelper {
    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(
                Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("coupon code", text));
    }
}
