/*
 * Shares bitmaps to WeChat, QQ and Weibo through their SDKs, converts bitmaps to PNG bytes, and
 * saves a bitmap to a file with an optional media scan. The WeChat and QQ handles are static
 * fields that each share method recreates before use, so they hold the handle made for the latest
 * call's context. saveImage writes synchronously and returns the path, while the scan it starts
 * finishes later.
 */
package com.lordavia.tibeticenglish.network;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.lordavia.xiaomi.tibeticenglish.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareHelper {
    public static IWXAPI wxApi;
    public static Tencent tencent;
    private static int thumbSize = 120;
    private static MediaScannerConnection mediaScanner;


    public static byte[] toPngBytes(Bitmap image, boolean recycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect. With recycle true the bitmap is
        // freed once compressed, and the caller must not draw it again.
        image.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (recycle) {
            image.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void registerWeChat(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    public static void initTencent(Context context) {
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
    }

    public static void shareImageToQq(Activity context, String imgPath, IUiListener listener) {
        initTencent(context);
        Bundle params = new Bundle();
        params.putString("imageLocalUrl", imgPath);
        params.putString("appName", context.getString(R.string.app_name));
        params.putInt("req_type", 5);
        params.putInt("cflag", 0);
        tencent.shareToQQ(context, params, listener);
    }

    public static void joinQqGroup(Activity context) {
        initTencent(context);
        // With no QQ client installed, the user gets a short toast and no join request is sent.
        if (tencent != null && !tencent.isQQInstalled(context)) {
            Toast.makeText(context, context.getString(com.lordavia.xiaomi.tibeticenglish.R.string.share_qq_no_client), Toast.LENGTH_SHORT).show();
        } else if (tencent != null) {
            tencent.joinQQGroup(context, "YOUR_QQ_GROUP_KEY");
        }
    }

    public static void shareImageToWeChat(Context context, Bitmap bitmap, int scene) {
        registerWeChat(context);
        // With WeChat missing, the bitmap is left untouched. Otherwise it is recycled below, so
        // the caller must not use it after this call.
        if (wxApi != null && !wxApi.isWXAppInstalled()) {
            Toast.makeText(context, context.getString(com.lordavia.xiaomi.tibeticenglish.R.string.share_wx_no_client), Toast.LENGTH_SHORT).show();
        } else {
            WXImageObject imgObj = new WXImageObject(bitmap);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            // The thumbnail is a separate 120 by 120 copy, squashed to a square and made before
            // the source is recycled; toPngBytes recycles it once its bytes are taken.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, thumbSize, thumbSize, true);
            bitmap.recycle();
            msg.thumbData = ShareHelper.toPngBytes(thumbBmp, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "tibeng" + System.currentTimeMillis();
            req.message = msg;
            req.scene = scene;

            wxApi.sendReq(req);
        }
    }

    /**
     * 分享图片到微博
     */
    public static void shareImageToWeibo(WbShareHandler shareHandler, Bitmap bitmap) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        weiboMessage.imageObject = imageObject;
        shareHandler.shareMessage(weiboMessage, true);
    }


    /**
     * 将图片保存的sd卡上.
     */
    public static String saveImage(final Context context, Bitmap bmp, String dirPath, String fileName, Boolean scan) {
        FileOutputStream fos = null;
        final File file;
        try {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdir();
            }
            // The path is plain concatenation, so dirPath must end with a separator: "/pics/" plus
            // "a.png" gives /pics/a.png, while "/pics" gives /picsa.png. mkdir above creates only
            // the last directory level, and mkdirs on the parent covers any missing ones.
            file = new File(dirPath + fileName);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();


            // scan is a boxed Boolean, so null throws NullPointerException here. connect is
            // asynchronous: the client scans the file once connected and disconnects when done,
            // after this method has returned.
            if (scan) {
                MediaScannerConnection.MediaScannerConnectionClient scannerClient = new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {
                        // The callbacks read the static field rather than a local, so they act on
                        // whichever connection was stored most recently.
                        mediaScanner.scanFile(file.getAbsolutePath(), "image/png");
                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        mediaScanner.disconnect();
                    }
                };
                mediaScanner = new MediaScannerConnection(context, scannerClient);
                mediaScanner.connect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Any IO failure returns null instead of a path, with the stream closed.
            try {
                if (fos != null) fos.close();
            } catch (IOException ignored) {
            }
            return null;
        }
        return file.getAbsolutePath();
    }
}
