/*
 * Shows the ad layout and keeps its no-internet container, and like its sibling screens it starts
 * SplashActivity with the resume-splash action whenever the base class's onAppResumed hook runs.
 */
package com.lordavia.tibeticenglish.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import com.lordavia.common.act.AppBaseActivity;
import com.lordavia.common.act.SplashActivity;
import com.lordavia.xiaomi.tibeticenglish.R;

public class ShowAdActivity extends AppBaseActivity {
    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * builds the activity.
     */
    private Handler handler = new Handler();
    private LinearLayout noInternetView;
    private boolean adShown = false;
    private boolean adClosed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showad);

        noInternetView = findViewById(R.id.no_internet);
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
