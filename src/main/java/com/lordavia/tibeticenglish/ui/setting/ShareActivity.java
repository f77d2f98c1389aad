/*
 * Shows a preview card whose two text views come from the intent extras "src" and "dec". On any
 * tap, it captures the card as a bitmap and sends it to a destination picked by view id: a WeChat
 * chat or the timeline, QQ, Weibo, a local file or the system share sheet. A successful QQ or
 * Weibo callback, or opening the system chooser, raises "score_get_word" from 0 to 1, which
 * ScoreActivity then offers as a 50-point claim. QQ results come back through onActivityResult and
 * Weibo results through onNewIntent.
 */
package com.lordavia.tibeticenglish.ui.setting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.common.act.AppBaseActivity;
import com.lordavia.common.act.SplashActivity;
import com.lordavia.framework.ServiceLocator;
import com.lordavia.e.preference.shared.SharedPreferenceService;
import com.lordavia.tibeticenglish.CalendarActivity;
import com.lordavia.tibeticenglish.network.ShareHelper;
import com.lordavia.tibeticenglish.widget.CenterScrollView;
import com.lordavia.util.DisplayUtil;
import com.lordavia.xiaomi.tibeticenglish.R;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

public class ShareActivity extends AppBaseActivity implements View.OnClickListener, WbShareCallback {

    private CardView previewCard;
    private LinearLayout wxButton, qqButton, friendsButton, wbButton, localButton, moreButton;
    private Bitmap shareBitmap;
    private ImageView backView;
    private WbShareHandler wbShareHandler;

    private CenterScrollView scrollView;

    private int screenHeight;
    private TextView srcView, decView;
    private SharedPreferenceService preferenceService;

    /**
     * Success sets the flag only when it is 0, so a task already claimed (2) is not reset to
     * claimable. Error code -6 gets its own message; other codes are appended to the generic
     * failure text.
     */
    private IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            int i = preferenceService.getIntOrDefault("score_get_word", 0);
            if (i == 0)
                preferenceService.putInt("score_get_word", 1);

            Toast.makeText(ShareActivity.this, getString(R.string.share_wx_success), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError uiError) {
            if (uiError.errorCode == -6)
                Toast.makeText(ShareActivity.this, getString(R.string.share_qq_no_client), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(ShareActivity.this, getString(R.string.share_wx_default) + uiError.errorCode, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(ShareActivity.this, getString(R.string.share_wx_cancel), Toast.LENGTH_SHORT).show();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // Stores the screen height that the scroll listener set in initViews compares against.
        readScreenHeight();
        initViews();

        preferenceService = (SharedPreferenceService) ServiceLocator.getInstance().getService("WALLF_PREFERENCE_SERVICE");
    }

    /**
     * Holds the display height in pixels for the scroll threshold.
     */
    private void readScreenHeight() {
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        screenHeight = point.y;
    }

    private void initViews() {
        scrollView = findViewById(R.id.image_body);
        // Whenever scrollY is at most the screen height minus 96dp minus the QQ button height, the
        // card is re-centred vertically with 5dp margins. For example, a 1920px screen at 3x
        // density with a 200px button gives 1920 - 288 - 200 = 1432.
        scrollView.setListener(new CenterScrollView.ScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                if (screenHeight - DisplayUtil.dpToPx(ShareActivity.this, 96.0F) - qqButton.getHeight() >= scrollY) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(previewCard.getLayoutParams());

                    int margin = DisplayUtil.dpToPx(ShareActivity.this, 5.0F);
                    params.setMargins(margin, margin, margin, margin);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    previewCard.setLayoutParams(params);
                }
            }
        });

        backView = findViewById(R.id.share_preview_back);
        previewCard = findViewById(R.id.share_preview_image);

        qqButton = findViewById(R.id.preview_to_qq);
        wxButton = findViewById(R.id.preview_to_wx);
        friendsButton = findViewById(R.id.preview_to_friends);
        wbButton = findViewById(R.id.preview_to_wb);
        moreButton = findViewById(R.id.preview_to_more);
        localButton = findViewById(R.id.preview_to_local);


        backView.setOnClickListener(this);
        previewCard.setOnClickListener(this);

        qqButton.setOnClickListener(this);
        wxButton.setOnClickListener(this);
        friendsButton.setOnClickListener(this);
        wbButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        localButton.setOnClickListener(this);

        srcView = findViewById(R.id.share_src);
        decView = findViewById(R.id.share_dec);

        // If an extra is missing, getStringExtra returns null.
        srcView.setText(getIntent().getStringExtra("src"));
        decView.setText(getIntent().getStringExtra("dec"));
    }

    @Override
    public void onClick(View v) {
        // The capture runs on every click, including back and the card itself, before the switch
        // picks the target.
        shareBitmap = captureView(previewCard);

        switch (v.getId()) {
            case R.id.preview_to_wx:
                ShareHelper.shareImageToWeChat(this, shareBitmap, SendMessageToWX.Req.WXSceneSession);
                break;
            case R.id.preview_to_local: {
                // On API 23 and above without write permission, the method requests it with code
                // 11 and returns, so nothing is saved on this tap.
                boolean runtimePermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
                if (runtimePermissions && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
                    return;
                } else {
                    // Saves under CalendarActivity.externalDir + "/image/" with a timestamped
                    // name, and the toast appends the returned path.
                    String path = CalendarActivity.externalDir + "/image/";
                    String fileName = "tibeng" + System.currentTimeMillis() + ".png";
                    String filePath = ShareHelper.saveImage(this, shareBitmap, path, fileName, true);

                    Toast.makeText(this, getString(R.string.save_calendar_success) + filePath, Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case R.id.preview_to_friends: {
                ShareHelper.shareImageToWeChat(this, shareBitmap, SendMessageToWX.Req.WXSceneTimeline);
            }
            break;
            case R.id.preview_to_qq: {
                String path = "";
                // Uses the external cache when storage is mounted or not removable, and the
                // internal cache otherwise. The file name starts with "/" because getPath() has no
                // trailing slash, and QQ takes the saved file path rather than the bitmap.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                        !Environment.isExternalStorageRemovable()) {

                    path = getExternalCacheDir().getPath();
                } else {
                    path = getCacheDir().getPath();
                }
                String fileName = "/tibeng" + System.currentTimeMillis() + ".png";
                String filePath = ShareHelper.saveImage(this, shareBitmap, path, fileName, false);

                ShareHelper.shareImageToQq(this, filePath, qqListener);
            }
            break;
            case R.id.preview_to_wb: {
                // Runs on every tap: it installs the SDK, creates the handler only once, and
                // registers it, which onNewIntent relies on to deliver the result.
                registerWeibo();
                if (CalendarActivity.isWeiboInstalled(this)) {
                    ShareHelper.shareImageToWeibo(wbShareHandler, shareBitmap);
                } else {
                    Toast.makeText(this, getString(R.string.share_wb_no_client), Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case R.id.preview_to_more: {
                // Uses the same cache choice as the QQ case, but the path is turned into a
                // shareable Uri for the chooser.
                String path = "";
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                        !Environment.isExternalStorageRemovable()) {

                    path = getExternalCacheDir().getPath();
                } else {
                    path = getCacheDir().getPath();
                }
                String fileName = "/tibeng" + System.currentTimeMillis() + ".png";
                String filePath = ShareHelper.saveImage(this, shareBitmap, path, fileName, false);

                shareImage(this, filePath);

            }
            break;
            case R.id.share_preview_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void registerWeibo() {
        WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
                "https://api.weibo.com/oauth2/default.html",
                "YOUR_WEIBO_APP_SECRET"));

        if (wbShareHandler == null)
            wbShareHandler = new WbShareHandler(this);
        wbShareHandler.registerApp();
    }

    /**
     * Draws the view at its current laid-out size into a new ARGB_8888 bitmap.
     */
    public Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private void shareImage(Context context, String path) {
        Intent shareListIntent = new Intent(Intent.ACTION_SEND);
        shareListIntent.setType("image/*");

        shareListIntent.putExtra(Intent.EXTRA_STREAM, getShareUri(path));
        shareListIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(shareListIntent, getString(R.string.share)));
        int i = preferenceService.getIntOrDefault("score_get_word", 0);
        if (i == 0)
            preferenceService.putInt("score_get_word", 1);
    }

    /**
     * From API 24 a FileProvider content Uri is used, and its authority string must match the
     * provider declared in the manifest; below that, a plain file Uri is used.
     */
    public Uri getShareUri(String path) {
        Uri shareUri = null;
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareUri = FileProvider.getUriForFile(this, "com.lordavia.xiaomi.tibeticenglish.fileprovider", file);
        } else {
            shareUri = Uri.fromFile(file);
        }
        return shareUri;
    }

    @Override
    public void onWbShareSuccess() {
        // Uses the same 0-to-1-only rule as the QQ listener.
        int i = preferenceService.getIntOrDefault("score_get_word", 0);
        if (i == 0)
            preferenceService.putInt("score_get_word", 1);

        Toast.makeText(this, getString(R.string.share_wx_success), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWbShareCancel() {
        Toast.makeText(this, getString(R.string.share_wx_cancel), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWbShareFail() {
        Toast.makeText(this, getString(R.string.share_wx_default), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the Tencent SDK so that qqListener receives it.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The Weibo share result arrives as a new intent and is passed to the handler created in
        // registerWeibo.
        wbShareHandler.doResultIntent(intent, this);
    }

    @Override
    protected void onAppResumed() {
        super.onAppResumed();
        showResumeSplash();
    }

    public void showResumeSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction("MVT_ACTION_RESUME_SPLASH_SHOW");
        startActivity(intent);
    }

}
