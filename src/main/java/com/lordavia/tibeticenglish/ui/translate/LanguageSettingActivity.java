/*
 * Shows the app's display-language choices and switches the language when another row is picked.
 * The saved "language" preference is mapped to a row index to mark the current choice. A pick maps
 * the row back to a language code, which is passed to setLanguage. When the row differs from the
 * current one, MainActivity is flagged and relaunched as a fresh task so the whole UI is rebuilt.
 */
package com.lordavia.tibeticenglish.ui.translate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lordavia.log.Logger;
import com.lordavia.common.act.AppBaseActivity;
import com.lordavia.common.act.SplashActivity;
import com.lordavia.framework.ServiceLocator;
import com.lordavia.e.preference.shared.SharedPreferenceService;
import com.lordavia.tibeticenglish.MainActivity;
import com.lordavia.tibeticenglish.network.LocaleHelper;
import com.lordavia.tibeticenglish.ui.adapter.LanguageAdapter;
import com.lordavia.xiaomi.tibeticenglish.R;

public class LanguageSettingActivity extends AppBaseActivity {
    private LinearLayoutManager layoutManager;
    private RecyclerView languageList;
    private LanguageAdapter adapter;
    private String[] languageNames;
    /**
     * Row index of the active language, where 0 is "follow system". Rows 1 to 4 pair with the
     * codes zh, bo, en and ti_and_cn.
     */
    private int selectedIndex=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_setting);

        setupLanguageList();
        setupListeners();
    }

    private void setupLanguageList(){
        languageList= findViewById(R.id.language_list);
        //创建默认的线性LayoutManager
        layoutManager = new LinearLayoutManager(this);
        // Row order here must match both the code-to-index mapping below and the switch in
        // setupListeners, so adding a language means editing all three. Only the first label is
        // read through LocaleHelper's localized resources.
        languageNames=new String[]{
                LocaleHelper.localize(getResources()).getString(R.string.follow_sys),
                getResources().getString(R.string.Chinese),
                getResources().getString(R.string.Zang),
                getResources().getString(R.string.English),
                getResources().getString(R.string.Chi_Zang)};
        SharedPreferenceService service = ServiceLocator.getInstance().getService("WALLF_PREFERENCE_SERVICE");
        String currentLanguage=service.getStringOrDefault("language", "following system");
        if (currentLanguage.equals("zh")){
            selectedIndex=1;
        }else if (currentLanguage.equals("bo")){
            selectedIndex=2;
        }else if (currentLanguage.equals("en")){
            selectedIndex=3;
        }else if (currentLanguage.equals("ti_and_cn")){
            selectedIndex=4;
        }else {
            selectedIndex=0;
        }
        adapter=new LanguageAdapter(selectedIndex,languageNames,this);
        languageList.setLayoutManager(layoutManager);
        languageList.setAdapter(adapter);
    }

    private void setupListeners(){
        adapter.setOnLanguageSelectedListener(new LanguageAdapter.OnLanguageSelectedListener() {
            @Override
            public void onLanguageSelected(int position) {
                Logger.log("选择语言" + position);
                switch (position) {
                    case 0:
                        setLanguage("default");
                        break;
                    case 1:
                        setLanguage("zh");
                        break;
                    case 2:
                        setLanguage("bo");
                        break;
                    case 3:
                        setLanguage("en");
                        break;
                    case 4:
                        setLanguage("ti_and_cn");
                        break;
                }
                // setLanguage has already run even when the current row is picked again. Only a
                // real change flags MainActivity, moves the check mark and restarts the main
                // screen.
                if(selectedIndex!=position) {
                    MainActivity.languageChanged=true;
                    adapter.setSelectedPosition(position);
                    returnToMain(position);
                    selectedIndex=position;
                }
            }
        });

        findViewById(R.id.language_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void returnToMain(int selectedPosition) {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK with NEW_TASK removes every activity in the task before MainActivity starts,
        // so no screen built in the old language stays on the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onAppResumed() {
        super.onAppResumed();
        showResumeSplash();
    }

    /**
     * 重新打开闪屏页
     */
    public void showResumeSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction("MVT_ACTION_RESUME_SPLASH_SHOW");
        startActivity(intent);
    }
}
