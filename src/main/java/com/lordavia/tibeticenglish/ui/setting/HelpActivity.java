/*
 * Shows the help screen, which has a back button and two join buttons. One join button calls a
 * ShareHelper method. The other copies the static wechatId string to the clipboard and confirms
 * with a toast. Long-pressing the QR code image renders it into a bitmap, which
 * ShareHelper.saveImage writes under CalendarActivity.externalDir + "/image/". Returning to the
 * foreground starts SplashActivity with the resume-splash action.
 */
package com.lordavia.tibeticenglish.ui.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.common.act.AppBaseActivity;
import com.lordavia.common.act.SplashActivity;
import com.lordavia.tibeticenglish.CalendarActivity;
import com.lordavia.tibeticenglish.network.ClipboardHelper;
import com.lordavia.tibeticenglish.network.ShareHelper;
import com.lordavia.xiaomi.tibeticenglish.R;

public class HelpActivity extends AppBaseActivity {
    private ImageView backButton;
    private TextView qqButton;
    private TextView wechatButton;
    private ImageView qrCodeView;
    /**
     * Public and static, so other classes can read or replace it. The copy button reads its
     * current value at click time.
     */
    public static String wechatId = "gh_000000000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initViews();
    }

    private void initViews() {
        backButton = findViewById(R.id.help_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        qqButton = findViewById(R.id.join_us_qq);
        qqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.joinQqGroup(HelpActivity.this);
            }
        });
        wechatButton = findViewById(R.id.join_us_wx);
        wechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardHelper.copyText(HelpActivity.this, wechatId);
                Toast.makeText(HelpActivity.this, getString(R.string.copy_bizpro_success), Toast.LENGTH_SHORT).show();
            }
        });
        qrCodeView = findViewById(R.id.join_us_wx_qrCode);
        qrCodeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The view is captured as it is drawn on screen, not from the original image
                // resource.
                Bitmap bmp=captureView(qrCodeView);
                // The current time in milliseconds makes each file name new. Example: at
                // millisecond 123 the file is "tibeng_QR123.png".
                ShareHelper.saveImage(HelpActivity.this,bmp, CalendarActivity.externalDir+"/image/","tibeng_QR"+System.currentTimeMillis()+".png",true);
                Toast.makeText(HelpActivity.this, "已保存到本地", Toast.LENGTH_SHORT).show();
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
    }

    //截屏
    public Bitmap captureView(View v){
        //创建对应大小的bitmap
        Bitmap bitmap= Bitmap.createBitmap(v.getWidth(),v.getHeight(), Bitmap.Config.ARGB_8888);
        // The bitmap above takes the view's current width and height, so the view must already be
        // laid out: createBitmap throws IllegalArgumentException for a width or height of 0. draw
        // paints the view and its background into the ARGB_8888 bitmap, which keeps transparency.
        Canvas canvas=new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onAppResumed() {
        // This runs each time the app comes back to the foreground and shows the splash again
        // before the help screen.
        super.onAppResumed();
        showResumeSplash();
    }

    public void showResumeSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction("MVT_ACTION_RESUME_SPLASH_SHOW");
        startActivity(intent);

    }
}
