/*
 * Hosts the history screen. It adds a HistoryFragment on first creation, sends a local broadcast
 * when destroyed, and starts the resume splash whenever onAppResumed is called.
 */
package com.lordavia.tibeticenglish.ui.history;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.lordavia.common.act.AppBaseActivity;
import com.lordavia.common.act.SplashActivity;
import com.lordavia.tibeticenglish.MainActivity;
import com.lordavia.xiaomi.tibeticenglish.R;

public class HistorysActivity extends AppBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historys);
        // 载入到主界面中
        if (savedInstanceState == null) {
            // Only on a fresh start: after recreation the fragment manager restores the existing
            // fragment, and adding one again would stack a second copy.
            getSupportFragmentManager().beginTransaction().add(R.id.history_main_body,
                    new HistoryFragment()).commit();
        }
    }

    @Override
    public void onClick(View view) {
        // Returns early when MainActivity reports clicks as not allowed; nothing further is
        // handled after the check.
        if(!MainActivity.isClickAllowed())
            return;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sent on every destroy, recreation included, to any receiver in this process registered
        // for this action.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("cn.lordavia.tibeticEnglish.action.NotifyListData"));
    }

    @Override
    protected void onAppResumed() {
        super.onAppResumed();
        showResumeSplash();
    }
    /**
     * Always starts SplashActivity with the resume action; no condition is
     * checked here.
     */
    public void showResumeSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction("MVT_ACTION_RESUME_SPLASH_SHOW");
        startActivity(intent);
    }

}
