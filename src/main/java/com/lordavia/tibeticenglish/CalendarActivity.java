/*
 * Shows a daily card image from the calendar assets with today's date drawn on it. From that
 * screen the user can share the image to WeChat, QQ or Weibo, or save it to external storage. The
 * chosen card is kept in preferences under calendar_day and calendar_image, so the same image
 * returns all day, and a new day picks a random card from 1 to cardCount. onCreate must set
 * preferences before initViews, which reads cardCount and then draws the bitmap; onRestart draws
 * it again when the day changes. The first successful QQ or Weibo share sets score_get_card to 1.
 */
package com.lordavia.tibeticenglish;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lordavia.common.act.AppBaseActivity;
import com.lordavia.common.act.SplashActivity;
import com.lordavia.framework.ServiceLocator;
import com.lordavia.e.preference.shared.SharedPreferenceService;
import com.lordavia.tibeticenglish.network.ShareHelper;
import com.lordavia.xiaomi.tibeticenglish.R;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarActivity extends AppBaseActivity implements View.OnClickListener, WbShareCallback {
    /**
     * Computed once when the class loads; the save button writes under its image subfolder.
     */
    public static final String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Set from the intent extra mSource. The default 0 makes the home button open MainActivity
     * after finishing, while any other value only closes this screen.
     */
    private int source = 0;
    private ImageView calendarImage;
    /**
     * The dated, mutable copy that is displayed, shared and saved.
     */
    private Bitmap calendarBitmap;
    private WbShareHandler shareHandler;
    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_calendar);
        if( getSupportActionBar() != null ) {
            getSupportActionBar().hide(); //隐藏Action Bar
        }
        // Must be set before initViews, which reads the card count through it.
        preferences = ServiceLocator.getInstance().getService("WALLF_PREFERENCE_SERVICE");
        initViews();
        Intent intent = getIntent();
        if(intent != null) {
            source = intent.getIntExtra("mSource", 0);
        }
    }

    private SharedPreferenceService preferences;
    /**
     * Upper bound for random card numbers, read from score_use_card with a default of 10.
     */
    private int cardCount;
    private void initViews() {
        cardCount = preferences.getIntOrDefault("score_use_card", 10);
        findViewById(R.id.tomain).setOnClickListener(this);
        findViewById(R.id.share_to_qq).setOnClickListener(this);
        findViewById(R.id.share_to_wx).setOnClickListener(this);
        findViewById(R.id.share_to_wb).setOnClickListener(this);
        findViewById(R.id.down_pic).setOnClickListener(this);
        calendarImage = findViewById(R.id.sights);
        if (calendarBitmap != null && !calendarBitmap.isRecycled()) {
            calendarImage.setImageBitmap(calendarBitmap);
        } else {
            // If the asset cannot be opened, loadAssetBitmap returns null, drawDate's first try
            // catches the resulting exception and returns that null, and the view is left with no
            // image.
            calendarBitmap = drawDate(this, loadAssetBitmap(pickImageName()));
            calendarImage.setImageBitmap(calendarBitmap);
        }
    }

    /**
     * Runs on every Weibo tap: it installs the SDK with this auth info, creates the share handler
     * only once and registers the app each time.
     */
    private void initWeiboShare() {
        AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "YOUR_WEIBO_SCOPE");
        WbSdk.install(this, authInfo);
        if (shareHandler == null) {
            shareHandler = new WbShareHandler(this);
        }
        shareHandler.registerApp();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tomain:
                finish();
                if(source == 0) {
                    startActivity(new Intent(this, MainActivity.class));
                }
                break;
            case R.id.share_to_wx:
                // WeChat takes the bitmap itself and sends it to a chat session.
                ShareHelper.shareImageToWeChat(this, calendarBitmap, SendMessageToWX.Req.WXSceneSession);
                break;
            case R.id.share_to_qq:
                String saveImagePath;
                // The external cache is used when storage is mounted or built in; otherwise the
                // internal cache directory is used.
                if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
                    saveImagePath = getExternalCacheDir().getPath();
                } else {
                    saveImagePath = getCacheDir().getPath();
                }
                // The file name comes from newImageFileName, which also runs pickImageName
                // and its preference writes.
                saveImagePath = ShareHelper.saveImage(this, calendarBitmap, saveImagePath, newImageFileName(), false);
                // QQ shares by file path, so the image is saved first; the outcome comes back
                // through onActivityResult to qqListener.
                ShareHelper.shareImageToQq(this, saveImagePath, qqListener);
                break;
            case R.id.share_to_wb:
                initWeiboShare();
                // The client check comes after SDK setup, so the setup also runs when the check
                // then shows the no-client toast.
                if (isWeiboInstalled(this)) {
                    ShareHelper.shareImageToWeibo(shareHandler, calendarBitmap);
                } else {
                    Toast.makeText(this, getString(R.string.share_wb_no_client), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.down_pic:
                // On API 23 and above, a missing storage permission triggers a request with code
                // 11, and this tap returns without saving.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
                        return;
                    }
                }
                String filePath = ShareHelper.saveImage(this, calendarBitmap, externalDir + "/image/", newImageFileName(), true);
                Toast.makeText(this, getString(R.string.save_calendar_success) + filePath, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Example: on the 2nd day of a month with stored calendar_day 1 and cardCount 10, a random
     * value of 0.37 gives 3.7 + 1 = 4.7, truncated to 4. That stores day 2 and image 4 and returns
     * "4.png", and later calls on that day read 4 back. Only the day of the month is compared. On
     * the 1st and 14th of February a fixed name is returned and nothing is stored.
     */
    private String pickImageName() {
        SharedPreferenceService service = ServiceLocator.getInstance().getService("WALLF_PREFERENCE_SERVICE");
        int lastDay = service.getIntOrDefault("calendar_day", 0);
        int day = 0;
        int count = 1;
        Calendar c = Calendar.getInstance();
        day = c.get(Calendar.DAY_OF_MONTH);
        int month =c.get(Calendar.MONTH)+1;
        if (month == 2 && day == 14) {
            return "2_14.png";
        } else if (month == 2 && day == 1) {
            return "2_1.png";
        } else if (lastDay == 0 || lastDay != day) {
            // Math.random lies in [0, 1), so count falls in 1..cardCount; a cardCount of 0 always
            // gives 1.
            count = (int)(Math.random()*cardCount+1);
            service.putInt("calendar_day", day);
            service.putInt("calendar_image", count);
        } else {
            count = service.getIntOrDefault("calendar_image", 1);
        }
        return count+".png";
    }

    /**
     * Produces for example "tibeng" + epoch millis + "4.png". Because it calls pickImageName, a
     * call on a new day picks and stores a new card, so the name can differ from the card on
     * screen.
     */
    public String newImageFileName() {
        Date date = new Date();
        return "tibeng"+ date.getTime() + pickImageName();
    }

    /**
     * Reads the named file from the assets' calendar folder and returns null if opening or
     * decoding fails.
     */
    private Bitmap loadAssetBitmap(String name) {
        String imageFile = "calendar/" + name;
        AssetManager assetManager = getResources().getAssets();
        Bitmap bitmap=null;
        InputStream inputStream=null;
        try {
            inputStream = assetManager.open(imageFile);
            bitmap  = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  bitmap;
    }

    /**
     * Day and month are two-digit strings, so the 7th of March gives "07" and "03/" plus the
     * four-digit year. Decoded bitmaps can be immutable, so a mutable copy is drawn on, using
     * ARGB_8888 when the source has no config. If copying fails, the source is returned without a
     * date. The day is drawn at x 100 and the month/year at x 200 on the same baseline, y 190, in
     * bitmap pixels. Drawing errors are swallowed, and the copy is returned as far as it was
     * drawn.
     */
    private Bitmap drawDate(Context context, Bitmap src) {
        Date d = new Date();
        String month = String.format("%tm", d);
        String year = String.format("%tY", d);
        String date = String.format("%td", d);
        Bitmap result;
        try {
            Resources resources = context.getResources();
            float scale = resources.getDisplayMetrics().density;
            Bitmap.Config config = src.getConfig();
            if(config == null) {
                config = Bitmap.Config.ARGB_8888;
            }
            result = src.copy(config, true);
        } catch (Exception e) {
            return src;
        }
        try {
            Canvas canvas = new Canvas(result);
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setDither(true);
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(72);
            canvas.drawText(date, 100, 190, textPaint);
            textPaint.setColor(Color.GRAY);
            textPaint.setTextSize(46);
            canvas.drawText(month+"/"+year, 200, 190, textPaint);
        } catch (Exception ignore) {}
        return result;
    }

    @Override
    public void onBackPressed() {
        // Unlike the home button, this always opens MainActivity, whatever source is.
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The QQ SDK needs this result to call qqListener's onComplete, onError or onCancel.
        com.tencent.tauth.Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
    }

    private IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            // The 0 check makes the flag change only once; later successful shares leave it at 1.
            if (preferences.getIntOrDefault("score_get_card", 0) == 0) {
                preferences.putInt("score_get_card", 1);
            }
            Toast.makeText(CalendarActivity.this, getString(R.string.share_wx_success), Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onError(UiError uiError) {
            // A missing QQ client gets its own message; any other failure shows the generic text
            // with its error code.
            if (uiError.errorCode == Tencent.ERROR_NO_CLIENT) {
                Toast.makeText(CalendarActivity.this, getString(R.string.share_qq_no_client), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(CalendarActivity.this, getString(R.string.share_wx_default) + uiError.errorCode, Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        public void onCancel() {
            Toast.makeText(CalendarActivity.this, getString(R.string.share_wx_cancel), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onWbShareSuccess() {
        // Same one-time flag as the QQ success path, so a success on either service counts.
        if (preferences.getIntOrDefault("score_get_card", 0) == 0) {
            preferences.putInt("score_get_card", 1);
        }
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

    /**
     * Scans every installed package and compares its lower-cased name with Weibo's package name.
     * Returns false when there is no PackageManager or no match.
     */
    public static boolean isWeiboInstalled(@NonNull Context context) {
        Context appContext = context.getApplicationContext();
        PackageManager pm = appContext.getPackageManager();
        if (pm == null) {
            return false;
        }
        List<PackageInfo> packageInfo = pm.getInstalledPackages(0);
        for (PackageInfo item : packageInfo) {
            if ("com.sina.weibo".equals(item.packageName.toLowerCase(Locale.ENGLISH))) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onRestart() {
        // Rebuilt if missing or recycled, or if the day has changed since the last pick; a new day
        // picks a new card and draws the new date.
        if (calendarBitmap == null || calendarBitmap.isRecycled()
                || preferences.getIntOrDefault("calendar_day", 0) != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
            // On the two February dates pickImageName stores no day, so the check above can stay
            // true and redraw on each restart that day.
            calendarBitmap = drawDate(this, loadAssetBitmap(pickImageName()));
            calendarImage.setImageBitmap(calendarBitmap);
        }
        super.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes the returning intent to the Weibo handler, which calls this activity's onWbShare
        // callbacks.
        shareHandler.doResultIntent(intent, this);
    }

    @Override
    protected void onAppResumed() {
        super.onAppResumed();
        // Every time the app comes back to the foreground, SplashActivity opens with the resume
        // action.
        showResumeSplash();
    }

    public void showResumeSplash() {
        //跳转到SplashA
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction("MVT_ACTION_RESUME_SPLASH_SHOW");
        startActivity(intent);
    }

}
