/*
 * Shows the settings page and opens a screen for whichever of its five rows is tapped. The
 * fragment itself is the click listener for all of them. onClick maps the row's view id to an
 * activity class and starts it.
 */
package com.lordavia.tibeticenglish.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.tibeticenglish.ui.BaseFragment;
import com.lordavia.tibeticenglish.ui.translate.LanguageSettingActivity;
import com.lordavia.xiaomi.tibeticenglish.R;

/**
 * Settings tab: one row for each of the UI language, feedback history, help, about and score
 * screens.
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_setting, container, false);
        // Every row shares this one listener; onClick tells them apart by view id.
        root.findViewById(R.id.setting_language).setOnClickListener(this);
        root.findViewById(R.id.setting_feedback).setOnClickListener(this);
        root.findViewById(R.id.setting_help).setOnClickListener(this);
        root.findViewById(R.id.setting_about).setOnClickListener(this);
        root.findViewById(R.id.setting_score).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Class<?> screen;
        if (id == R.id.setting_language) {
            screen = LanguageSettingActivity.class;
        } else if (id == R.id.setting_feedback) {
            screen = FeedbackHisActivity.class;
        } else if (id == R.id.setting_help) {
            screen = HelpActivity.class;
        } else if (id == R.id.setting_about) {
            screen = AboutActivity.class;
        } else {
            screen = ScoreActivity.class;
        }
        // Started with the hosting activity as context; the new screen gets no extras.
        startActivity(new Intent(getActivity(), screen));
    }
}
