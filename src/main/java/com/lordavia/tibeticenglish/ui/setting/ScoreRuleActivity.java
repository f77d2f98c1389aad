/*
 * Shows the static rules layout, where the back image calls onBackPressed; like the other screens
 * in this package, it starts SplashActivity with "MVT_ACTION_RESUME_SPLASH_SHOW" whenever the base
 * class's onAppResumed hook runs.
 */
package com.lordavia.tibeticenglish.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lordavia.common.act.AppBaseActivity;
import com.lordavia.common.act.SplashActivity;
import com.lordavia.xiaomi.tibeticenglish.R;

public class ScoreRuleActivity extends AppBaseActivity {

    private ImageView backView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_rule);

        initViews();
    }

    private void initViews() {
        backView = findViewById(R.id.score_rule_preview_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Runs on each app resume reported by the base class, not on ordinary activity resumes.
     */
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
