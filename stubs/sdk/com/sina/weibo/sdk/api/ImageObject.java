// Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk): hands shares to the Weibo app, if any, and
// reads its answer; it does no network work of its own.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * A shared picture, kept as PNG bytes so that it can travel in an intent.
 */
public class ImageObject {
    public byte[] imageData;

    public void setImageObject(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        imageData = out.toByteArray();
    }
}
