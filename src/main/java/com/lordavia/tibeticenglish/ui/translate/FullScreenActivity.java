/*
 * Shows the text passed in the intent in a full-screen window with no action bar.
 */
package com.lordavia.tibeticenglish.ui.translate;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;
import android.widget.TextView;

import com.lordavia.common.act.AppBaseActivity;
import com.lordavia.xiaomi.tibeticenglish.R;

/**
 * Shows the String extra "EXTRA_TEXT" in large type over the whole screen.
 */
public class FullScreenActivity extends AppBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView, so the layout is made for the whole
        // window with the status bar hidden.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The theme may supply no action bar, in which case there is nothing to hide.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_full_screen);
        ((TextView) findViewById(R.id.full_text)).setText(getIntent().getStringExtra("EXTRA_TEXT"));
    }
}
