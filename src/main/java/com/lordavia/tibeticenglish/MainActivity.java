/*
 * Runs the app's main screen: a bottom bar of three tabs switches between a translate, a
 * card-groups and a settings fragment, which are kept in the fragment manager by tag and shown or
 * hidden rather than replaced. onCreate fixes the order of setup. The saved tab is restored before
 * the fragments are built, so the right one appears first. The services are looked up before the
 * preset phrase import, because that import saves through the phrase service on the remote
 * service's executor. Around this it drives the banner ad's lifecycle, the first-run import, the
 * startup permission request, notification intents applied on resume, and the back-key exit
 * prompt. Static flags such as restarting and languageChanged are shared with other screens.
 */
package com.lordavia.tibeticenglish;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lordavia.ad.AdLoader;
import com.lordavia.ad.AdLoaderFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.core.settings.AppSettings;
import com.lordavia.common.MyApp;
import com.lordavia.common.act.AppBaseActivity;
import com.lordavia.common.act.SplashActivity;
import com.lordavia.common.dialog.ExitDialogFragment;
import com.lordavia.common.widget.PermissionTipDialog;
import com.lordavia.framework.ServiceLocator;
import com.lordavia.e.preference.PreferenceStore;
import com.lordavia.e.preference.shared.SharedPreferenceService;
import com.lordavia.e.service.LazyService;
import com.lordavia.log.Logger;
import com.lordavia.tibeticenglish.core.CardRepository;
import com.lordavia.tibeticenglish.core.PhraseRepository;
import com.lordavia.tibeticenglish.core.TranslateTaskRepository;
import com.lordavia.tibeticenglish.network.CommentPrompter;
import com.lordavia.tibeticenglish.network.MarketLauncher;
import com.lordavia.tibeticenglish.network.TtsController;
import com.lordavia.tibeticenglish.domain.CardGroup;
import com.lordavia.tibeticenglish.domain.Phrase;
import com.lordavia.tibeticenglish.ui.BaseFragment;
import com.lordavia.tibeticenglish.ui.review.CardGroupsFragment;
import com.lordavia.tibeticenglish.ui.translate.TranslateFragment;
import com.lordavia.tibeticenglish.ui.setting.SettingFragment;
import com.lordavia.xiaomi.tibeticenglish.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class MainActivity extends AppBaseActivity implements View.OnClickListener {
    /**
     * Time of the last call to isClickAllowed, shared by every instance because it is static.
     */
    private static long lastClickTime;
    /**
     * When set, the next onCreate clears it and finishes at once, so that instance never builds
     * its UI.
     */
    public static boolean restarting;
    public static String currentLanguage;
    /**
     * Consumed once by applyLanguage: while true it skips reapplying the stored language, and
     * applyLanguage then records the system language and resets it.
     */
    public static boolean languageChanged;
    public static boolean systemLanguageChanged;
    public static boolean resumeAdShown;
    private int retryCount = 0;
    private String currentFragmentTag;//当前展示的fragment名称
    private boolean firstLaunch = true;
    private AdLoader adLoader;
    private long lastBackTime = 0;
    private long lastPauseTime = 0;

    private ViewGroup rootView;
    private PopupWindow popupWindow;

    private PermissionTipDialog permissionTipDialog;

    private CommentPrompter<MainActivity> commentPrompter;

    private LazyService<PreferenceStore> preferenceService;
    private LazyService<CardRepository> cardRepositoryService;
    private LazyService<TranslateTaskRepository> remoteService;
    private LazyService<PhraseRepository> phraseService;

    private TtsController ttsController;

    private FragmentManager fragmentManager;
    private BaseFragment currentFragment;
    private RadioButton homeButton;
    private RadioButton starButton;
    private RadioButton settingButton;
    /**
     * Index of the shown tab: 0 translate, 1 card groups, 2 settings; saved under "recovery" and
     * restored by restoreState.
     */
    private int currentTab = 0;
    /**
     * When true, the permission tip dialog is still built but show() is skipped.
     */
    private boolean dialogSuppressed = false;
    /**
     * Latest launch intent; onNewIntent replaces it so the next onResume reads the new
     * notification extras.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //被标记为需要关闭时直接结束
        if (restarting) {
            restarting = false;
            finish();
            return;
        }

        // Reached only when not restarting, so a finishing instance never inflates the layout or
        // starts ads and services.
        setContentView(R.layout.activity_main);

        requestStartupPermissions();

        initNavigation();

        applyLanguage();

        // Must run before initFragments, since initFragments shows whatever currentTab holds.
        restoreState(savedInstanceState);

        initFragments();

        //初始化广告
        rootView = findViewById(R.id.rootView);
        initBannerAd();

        //检查评价引导
        commentPrompter = new CommentPrompter<>(this);

        //启动服务
        preferenceService = ServiceLocator.getLazy("WALLF_PREFERENCE_SERVICE");
        cardRepositoryService = ServiceLocator.getLazy("CARD_GROUP_SERVICE");
        remoteService = ServiceLocator.getLazy("REMOTE_SERVICE");
        phraseService = ServiceLocator.getLazy("PHRASE_SERVICE");

        importPresetPhrases();

        //处理通知栏点击事件
        intent = getIntent();
    }

    /**
     * 初始化底部导航
     */
    private void initNavigation() {
        // The home tab is checked here, and initFragments shows tab 0 by default; restoreState may
        // still pick another tab.
        homeButton = findViewById(android.support.design.R.id.home);
        homeButton.setChecked(true);
        homeButton.setOnClickListener(this);

        starButton = findViewById(R.id.star);
        starButton.setOnClickListener(this);

        settingButton = findViewById(R.id.setting);
        settingButton.setOnClickListener(this);

        PreferenceStore preferenceStore = ServiceLocator.getService("WALLF_PREFERENCE_SERVICE");
        //设置機器ＩＤ写入缓存
        String phoneId = preferenceStore.getStringOrDefault("PHONE_ID",null);
        // The ID is built once and cached under "PHONE_ID", so later launches reuse the stored
        // value instead of reading the device again.
        if (phoneId == null) {
            @SuppressLint("HardwareIds") String androidId = Settings.System.getString(this.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            // Plain concatenation of the Android ID and the build serial with no separator.
            phoneId =  androidId + Build.SERIAL;
            Logger.d(phoneId);
            preferenceStore.putString("PHONE_ID", phoneId);
        }
    }

    private void initFragments() {
        fragmentManager = getSupportFragmentManager();

        // On a fresh start currentFragment is always null here, so this shows the tab chosen by
        // restoreState, or tab 0.
        if (currentFragment == null) {
            showFragment(currentTab);
        }
    }

    /**
     * Maps the tab to a fragment tag, reuses the fragment already in the manager under that tag or
     * creates and adds it, then hides the previous one. Going from tab 0 to tab 1 finds or adds
     * "CardGroupsFragment" and hides "TranslateFragment". Called for the tab already shown, it
     * would show and then hide the same fragment, which is why callers check the tag first.
     */
    private void showFragment(int tabIndex) {
        BaseFragment previousFragment = null;
        currentTab = tabIndex;
        switch (tabIndex) {
            case 0:
                // The speech controller is created only when the translate tab is first opened;
                // onResume covers the case where it is still null.
                if (ttsController == null) {
                    ttsController = new TtsController(null, null, this, this);
                }
                currentFragmentTag = "TranslateFragment";
                break;
            case 1:
                currentFragmentTag = "CardGroupsFragment";
                break;
            case 2:
            // Any index other than 0 or 1 falls through to settings.
            default:
                currentFragmentTag = "SettingFragment";
                break;
        }

        if (currentFragment != null) {
            previousFragment = currentFragment;
        }

        // The lookup by tag lets fragments kept by the manager across recreation be reused instead
        // of duplicated.
        currentFragment = ((BaseFragment)fragmentManager.findFragmentByTag(currentFragmentTag));

        if (currentFragment == null) {
            switch (currentFragmentTag) {
                case "TranslateFragment":
                    currentFragment = TranslateFragment.newInstance();
                    break;
                case "CardGroupsFragment":
                    currentFragment = CardGroupsFragment.newInstance();
                    break;
                default:
                    currentFragment = SettingFragment.newInstance();
                    break;
            }

            fragmentManager.beginTransaction()
                    .add(R.id.layout_content_main, currentFragment, currentFragmentTag)
                    .commit();
        } else {
            // A reused fragment gets setup() again each time it becomes visible, whereas a newly
            // added one does not get this call here.
            fragmentManager.beginTransaction().show(currentFragment).commit();
            currentFragment.setup();
        }

        if (previousFragment != null) {
            // Each step runs in its own committed transaction; fragments are only hidden, never
            // removed, so their views and state survive tab switches.
            fragmentManager.beginTransaction().hide(previousFragment).commit();
        }
    }

    private void initBannerAd() {
        loadBannerAd();
    }

    private void loadBannerAd() {
        // When the layout has no banner container, adLoader stays null and the pause, resume and
        // destroy calls skip it.
        ViewGroup adLayout = findViewById(R.id.ad_banner);
        if (adLayout != null) {
            AdStrategy strategy = AdManager.getInstance().getStrategy("main_banner");
            // A missing strategy, or one set not to show, collapses the container so it takes no
            // space.
            if (strategy == null || !strategy.isShow()) {
                adLayout.setVisibility(View.GONE);
                return;
            }

            adLayout.setVisibility(View.VISIBLE);
            // The loader is kept in a field so the activity's pause, resume and destroy can be
            // forwarded to it.
            adLoader = AdLoaderFactory.create(strategy);
            adLoader.setConfig(AppSettings.getInstance().getAdConfig());
            adLoader.load(adLayout);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        this.intent =intent;
        super.onNewIntent(intent);
    }

    private int getNotificationType(){
        // Reads the "notification" extra; 0 when absent.
        return intent.getIntExtra("notification", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adLoader != null) {
            adLoader.resume();
        }

        // Rebuilds the speech controller if the translate tab is shown but has none.
        if (currentTab == 0 && ttsController == null) {
            ttsController = new TtsController(null, null, this, this);
        }

        // Type 7 carries a finished translation to display; handleNotificationIntent removes the
        // extra, so a later resume does not apply it twice.
        if(getNotificationType() == 7) handleNotificationIntent(intent);
    }

    /**
     * 处理通知栏intent
     * @param intent
     */
    private void handleNotificationIntent(Intent intent) {

        // Switches to the translate tab first, since the views below are looked up in the fragment
        // tagged "TranslateFragment".
        if(!"TranslateFragment".equals(currentFragmentTag)) {
            showFragment(0);
            homeButton.setChecked(true);
        }

        String srcTxt=intent.getStringExtra("srcNotify");
        String dstTxt=intent.getStringExtra("destNotify");
        String language=intent.getStringExtra("destLanguage");

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        EditText editText= fragmentManager.findFragmentByTag("TranslateFragment").getView().findViewById(R.id.edit_src);
        TextView tvTarget= fragmentManager.findFragmentByTag("TranslateFragment").getView().findViewById(R.id.tv_target);
        ImageView btnVoice=fragmentManager.findFragmentByTag("TranslateFragment").getView().findViewById(R.id.btn_voice);

        TranslateFragment translateFragment=(TranslateFragment)fragmentManager.findFragmentByTag("TranslateFragment");
        translateFragment.showResultState();

        // The voice button is shown only when the target language equals one of the two strings
        // R.string.lang_en and R.string.lang_zh; any other language hides it.
        if(language.equals(getString(R.string.lang_en)) || language.equals(getString(R.string.lang_zh))){
            btnVoice.setVisibility(View.VISIBLE);
        }else  btnVoice.setVisibility(View.GONE);

        tvTarget.setText(dstTxt);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.setText(srcTxt);

        // The focus flags are cleared again after the text is set, and the soft input is asked to
        // appear while panning the window, so the keyboard opens on the filled source field.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Clears the marker so the same intent is not handled again on the next onResume.
        this.intent.removeExtra("notification");
    }

    public TtsController getTtsController() {
        return ttsController;
    }

    public void setTtsController(TtsController ttsController) {
        this.ttsController = ttsController;
    }

    /**
     * Stops the speech being played, for the tab and dialogs hosted here.
     */
    public void stopVoice() {
        TtsController.stop();
    }

    @Override
    protected void onPause() {
        if (adLoader != null) {
            adLoader.pause();
        }
        // Called before super.onPause so the comment prompt check runs each time the screen leaves
        // the foreground.
        commentPrompter.checkGotoComment();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adLoader != null) {
            adLoader.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first key-down of a back press is handled; returning true consumes it, so the
        // activity is closed only from the exit dialog or popup.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Most flavors get the exit dialog fragment; the two flavors checked here get the
            // bottom popup instead.
            if(!MyApp.isGoogleProFlavor() && ! MyApp.isHuaweiIntlFlavor()) {
                showExitDialog();
            }else{
                showExitPopup();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 展示回调关闭对话框
     */
    private void showExitDialog(){
        ExitDialogFragment dialog = new ExitDialogFragment();
        dialog.show(getSupportFragmentManager(), "BottomExitDialogFragment");
    }

    /**
     * 展示提示框
     */
    private void showExitPopup(){
        View popupView;
        Button btnSureExit;
        Button btnCancel;

        // Until "KEY_IS_COMMENTED" is true, the popup uses the comment layout, whose second button
        // goes to rating; after that, a plain layout with a cancel button is used.
        if(!((PreferenceStore) ServiceLocator.getService("WALLF_PREFERENCE_SERVICE")).getBoolean("KEY_IS_COMMENTED")) {
            popupView = View.inflate(this, R.layout.pop_comment_exit, null);
            btnSureExit = popupView.findViewById(R.id.btn_sure_exit);
            btnCancel = popupView.findViewById(R.id.btn_goto_rate);
        }else{
            popupView = View.inflate(this, R.layout.pop_normal_exit, null);
            btnSureExit = popupView.findViewById(R.id.btn_sure_exit);
            btnCancel = popupView.findViewById(R.id.btn_cancel);
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the rating button marks the app as commented and opens a store page; the
                // plain cancel button just dismisses.
                if(v.getId() == R.id.btn_goto_rate){
                    //跳转到商店五星好评
                    ((PreferenceStore) ServiceLocator.getService("WALLF_PREFERENCE_SERVICE")).putBoolean("KEY_IS_COMMENTED", true);
                    if("gdtunionProd".startsWith("google_free")) {
                        MarketLauncher.openGooglePlay(MainActivity.this);
                    }else{
                        MarketLauncher.openAppMarket(MainActivity.this);
                    }
                }

                popupWindow.dismiss();
            }
        });
        btnSureExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops any speech before finishing so playback does not continue after the screen
                // closes.
                TtsController.stop();
                popupWindow.dismiss();
                finish();
            }
        });

        // Tapping the backdrop outside the buttons dismisses the popup.
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // One PopupWindow is created lazily and reused; each call swaps in a freshly inflated
        // content view. The click listeners above read the field only on click, by which time it
        // has been set.
        if(popupWindow == null) {
            popupWindow = new PopupWindow(this);
            popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.PopBottomMenu);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
        }

        popupWindow.setContentView(popupView);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        popupWindow.update();
    }

    private void importPresetPhrases(){
        // The import runs until "presetLanguages" is true. That flag is set only in the save's
        // success callback, so a failed save is retried on the next onCreate.
        boolean presetLanguages = ((SharedPreferenceService)ServiceLocator.getInstance().getService("WALLF_PREFERENCE_SERVICE")).getBooleanOrDefault("presetLanguages", false);
        if(!presetLanguages){
            final List<Phrase> phrases = new ArrayList<>(29);
            InputStream in = null;
            try {
                in = getResources().openRawResource(R.raw.preset);
                if (in != null) {
                    InputStreamReader inputReader = new InputStreamReader(in);
                    BufferedReader buffReader = new BufferedReader(inputReader);
                    String line;
                    //分行读取
                    while ((line = buffReader.readLine()) != null) {
                        Phrase phrase = new Phrase();
                        if(line.length() > 0) {
                            String[] txts = line.split("#");
                            // Each line splits on '#' into six fields: source language, source
                            // text, target language, target text, other language, other text. For
                            // example "3#a#5#b#7#c" gives languages 3, 5 and 7 with texts "a", "b"
                            // and "c", category 0 and not favorite.
                            if((txts.length >= 6)) {
                                phrase.setmSrcLang(Integer.parseInt(txts[0]));
                                phrase.setmSrcTxt(txts[1]);
                                phrase.setmDstLang(Integer.parseInt(txts[2]));
                                phrase.setmDstTxt(txts[3]);
                                phrase.setmOtherLang(Integer.parseInt(txts[4]));
                                phrase.setmOtherText(txts[5]);
                                phrase.setmCategory(0);
                                phrase.setmIsFavorite(false);
                            }
                            phrases.add(phrase);
                        }
                    }
                    if(phrases.size() > 0){
                        final CardGroup cardGroup = new CardGroup();
                        cardGroup.setId(-1);
                        cardGroup.setName(getString(R.string.common_language));
                        try {
                            // Saving is handed to the remote service's executor; the result
                            // callback is moved to the main thread, where the flag is written.
                            runInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    phraseService.get().savePhrases(phrases)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Action1<List<Phrase>>() {
                                                @Override
                                                public void call(List<Phrase> phrases) {
                                                    //记录预置短语已导入
                                                    ((PreferenceStore)ServiceLocator.getInstance().getService("WALLF_PREFERENCE_SERVICE")).putBoolean(
                                                            "presetLanguages", true);
                                                }
                                            }, new Action1<Throwable>() {
                                                // A save error is ignored and leaves the flag false.
                                                @Override
                                                public void call(Throwable throwable) {
                                                }
                                            });
                                }

                            });
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.e("MainActivity", "Read preset file error");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing the raw stream in finally also frees the readers wrapped around it.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Runs on the executor returned by the remote service's getExecutor(). A RemoteException goes to
     * the caller.
     */
    public void runInBackground(Runnable run) throws RemoteException {
        remoteService.get().getExecutor().execute(run);
    }

    /**
     * 应用系统语言
     */
    private void applyLanguage() {
        Locale sysLocale= getResources().getConfiguration().locale;//系统当前语言

        // The app language is read from preferences, with "default" when none was stored.
        String language = ((SharedPreferenceService)ServiceLocator.getInstance().getService("WALLF_PREFERENCE_SERVICE")).getStringOrDefault("language", "default");

        // When the system language differs from the stored one and no change is pending, the
        // stored language is applied. For example, system "en" with stored "zh" calls
        // setLanguage("zh").
        if (!sysLocale.getLanguage().equals(language) && !languageChanged) {//判断当前系统语言是否是和应用语言
            setLanguage(language);

        }
        if(languageChanged )
        {
            currentLanguage = sysLocale.getLanguage();
            languageChanged = false;
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == android.support.design.R.id.home){
            if("TranslateFragment".equals(currentFragmentTag)) {
                return;
            }

            showFragment(0);
        }else if(view.getId() == R.id.star){
            if("CardGroupsFragment".equals(currentFragmentTag)) {
                return;
            }

            showFragment(1);
        }else if(view.getId() == R.id.setting){
            if("SettingFragment".equals(currentFragmentTag)) {
                return;
            }

            showFragment(2);
        }
    }

    private void requestStartupPermissions() {
        // Runtime permission requests exist only from API 23; earlier versions skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_SETTINGS,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.CHANGE_WIFI_STATE};
            ArrayList<String> permissionsList = new ArrayList<>();

            // Only permissions not yet granted are collected, so when everything is granted no
            // request is made.
            for (String s : permissions) {
                if (ContextCompat.checkSelfPermission(this, s) != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(s);
                }
            }

            String[] permissionsAry = new String[permissionsList.size()];
            if (!permissionsList.isEmpty()) {
                // The request is sent with request code 1.
                ActivityCompat.requestPermissions(this, permissionsList.toArray(permissionsAry), 1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length <= 0 || grantResults.length <= 0) {
            return;
        }
        // Only results for request code 11 are acted on; every other code returns without effect.
        switch (requestCode) {
            case 11:
                // The tip is built when the first result is not a granted storage permission.
                if (!permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                        grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // A tip already on screen is left as it is rather than stacked.
                    if (permissionTipDialog != null && permissionTipDialog.isShowing()) {
                        return;
                    }
                    StringBuilder desc = new StringBuilder();
                    for (int i = 0; i < permissions.length; i++) {
                        // Only denied entries add text, and only storage has a description; a
                        // separator follows every denied entry except the last. For [storage,
                        // phone state] with both denied, desc is the storage text plus " <br> ",
                        // and nothing after it.
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                            if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                desc.append(getString(R.string.desc_write_external_storage));
                            }

                            if (i < permissions.length - 1) {
                                desc.append(" <br> ");
                            }
                        }
                    }
                    permissionTipDialog = new PermissionTipDialog(this);
                    permissionTipDialog.setDescription(Html.fromHtml(desc.toString()));
                    permissionTipDialog.setCallback(new PermissionTipDialog.Callback() {
                        @Override
                        public void onCancel() {
                            permissionTipDialog.dismiss();
                        }

                        @Override
                        public void onOk() {
                        }
                    });
                    if (dialogSuppressed) {
                        return;
                    }
                    permissionTipDialog.show();

                }
        }
    }

    /**
     * A 600 ms debounce shared by all callers. The time is recorded even when a click is rejected,
     * so rapid taps keep extending the window. Clicks at 1000, 1500 and 2200 ms give allowed,
     * rejected (500 ms later) and allowed (700 ms later).
     */
    public static boolean isClickAllowed() {
        long time = System.currentTimeMillis();
        boolean allowed = true;
        if (time - lastClickTime <= 600) {
            allowed = false;
        }

        lastClickTime = time;
        return allowed;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //恢复当前页面
        outState.putInt("recovery", currentTab);
    }

    private void restoreState(Bundle savedInstanceState) {

        //恢复之前页面
        if (savedInstanceState != null) {
            // A missing key yields 3, which hits the default branch and keeps currentTab at 0;
            // only 0 to 2 are accepted.
            int tab = savedInstanceState.getInt("recovery", 3);
            switch (tab) {
                case 0:
                    currentTab = 0;
                    break;
                case 1:
                    currentTab = 1;
                    break;
                case 2:
                    currentTab = 2;
                    break;
                default:
                    break;
            }
        }
    }

   @Override
   protected void onAppResumed() {
       super.onAppResumed();
       // Each time the base class reports the app resumed, a splash screen is started with the
       // resume action.
       showResumeSplash();
    }

    public void showResumeSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction("MVT_ACTION_RESUME_SPLASH_SHOW");
        startActivity(intent);
    }
}
