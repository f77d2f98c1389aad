/*
 * Fills the entry screen from four String extras of the starting intent, content, time, version
 * and imgNames, each into its own text view.
 */
package com.lordavia.tibeticenglish.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lordavia.common.act.AppBaseActivity;
import com.lordavia.xiaomi.tibeticenglish.R;

/**
 * Shows one feedback entry from the history: its content, time, app version and image names.
 */
public class SignActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.sign_content)).setText(intent.getStringExtra("content"));
        ((TextView) findViewById(R.id.sign_time)).setText(intent.getStringExtra("time"));
        ((TextView) findViewById(R.id.sign_version)).setText(intent.getStringExtra("version"));
        ((TextView) findViewById(R.id.sign_img_names)).setText(intent.getStringExtra("imgNames"));
    }
}
