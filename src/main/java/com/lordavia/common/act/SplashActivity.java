/*
 * Launch screen that runs a startup check, waits for ad configuration, requests runtime
 * permissions and shows a splash ad. It then opens MainActivity, or CalendarActivity on the first
 * launch of a new day. Control passes from onCreate to waitForAdConfig, then
 * checkPermissionsThenShowAd, optionally requestRuntimePermissions, then startSplashAd, and the ad
 * flow ends in goToMain, either directly or through runnables on one shared Handler. Those
 * runnables are goMainRunnable (a 2 s fallback), adTimeoutRunnable (a 5 s limit once an ad has
 * loaded) and resumeAfterAdRunnable (a 1 s check after an ad click). The launched and adPending
 * flags keep goToMain from opening a screen twice or while the user is inside an ad.
 */
package com.lordavia.common.act;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.functions.Consumer;

import com.lordavia.ad.AdLoader;
import com.lordavia.ad.AdLoaderFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.item.AdItem;
import com.lordavia.ad.item.AdRenderable;
import com.lordavia.ad.item.NativeAdItem;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.common.MyApp;
import com.lordavia.core.BaseApplication;
import com.lordavia.core.permission.PermissionUtil;
import com.lordavia.core.settings.AppSettings;
import com.lordavia.log.Logger;
import com.lordavia.framework.ServiceLocator;
import com.lordavia.e.preference.shared.SharedPreferenceService;
import com.lordavia.startup.check.StartupChecker;
import com.lordavia.startup.check.impl.StartupCheckerImpl;
import com.lordavia.tibeticenglish.CalendarActivity;
import com.lordavia.tibeticenglish.MainActivity;
import com.lordavia.xiaomi.tibeticenglish.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SplashActivity extends AppBaseActivity {
    /**
     * Today's date as concatenated digits, built by initTodayDate and compared with savedDate to
     * choose the next screen.
     */
    private int todayDate;
    /**
     * The date last stored under DATE on a new-day launch, or 0 when nothing has been saved.
     */
    private int savedDate;
    private View shimmerView;
    /**
     * Weak, so this activity does not keep the ad container view alive, and callers check get()
     * for null before loading into it.
     */
    private WeakReference<ViewGroup> adContainerRef;

    private AdLoader adLoader;
    /**
     * Set when the user clicks an ad, and goToMain returns at once while it is true. Returning to
     * this screen, through onResume or resumeAfterAdRunnable, clears it and navigates.
     */
    private boolean adPending;
    private Thread timerThread;
    private Handler handler = new Handler();

    /**
     * Set once the next screen has been started, so later timers or ad callbacks that call
     * goToMain do nothing.
     */
    private boolean launched = false;
    /**
     * False when the intent carries the resume action. In that case the splash2 strategy is used
     * and goToMain only finishes instead of opening a screen.
     */
    private boolean showSplashAd = true;
    /**
     * Resolved in startSplashAd and applied to the container when a native ad is shown with the
     * facebook platform enabled.
     */
    private int adBackgroundColor = 0;

    /**
     * Non-null only while registered for the ad-config broadcast, so onReceive and onDestroy
     * unregister it at most once between them.
     */
    private BroadcastReceiver configReceiver;
    private StartupChecker startupChecker = new StartupCheckerImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        initTodayDate();
        initLanguage();

        // Stores KEY_IS_COMMENTED as true when isOtherFlavor holds and it was not yet set. apply()
        // writes asynchronously.
        if (!getPrefs().getBoolean("KEY_IS_COMMENTED",false) && MyApp.isOtherFlavor()) {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putBoolean("KEY_IS_COMMENTED", true);
            editor.apply();
        }

        shimmerView = findViewById(R.id.shimmer_tv);
        adContainerRef = new WeakReference<ViewGroup>(findViewById(R.id.ll_ad));

        Intent intent = getIntent();
        // A launch with the resume action shows this screen over a returning app, so afterwards it
        // finishes rather than starting a new screen.
        if (intent != null && "MVT_ACTION_RESUME_SPLASH_SHOW".equals(intent.getAction())) {
            showSplashAd = false;
        }

        // The checker emits whether all checked permissions were granted. On success, ad setup
        // starts 300 ms later on the main handler; otherwise the activity closes.
        startupChecker.check(this,true)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean allPermissionsGranted) throws Exception {
                        if (allPermissionsGranted) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    waitForAdConfig();
                                }
                            }, 300);
                        } else {
                            finish();
                        }
                    }
                });

        if (showSplashAd) {
            onSplashReady();
        }

    }

    private void onSplashReady() {
    }

    /**
     * Continues at once when AdManager has its configuration. Otherwise it listens for the
     * config-loaded broadcast and sets a 2 s fallback, and whichever comes first decides the path.
     */
    private void waitForAdConfig() {

        if (AdManager.getInstance().isConfigLoaded()) {
            checkPermissionsThenShowAd();
        } else {

            if (configReceiver == null) {
                configReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The receiver unregisters itself and clears the field so onDestroy does
                        // not unregister it again. It also cancels the 2 s fallback before
                        // continuing.
                        unregisterReceiver(configReceiver);
                        configReceiver = null;
                        cancelGoMain();
                        checkPermissionsThenShowAd();
                    }
                };
            }

            registerReceiver(configReceiver, new IntentFilter("com.lordavia.ad.action.configuration.load"));
            // If the broadcast has not arrived within 2000 ms, goMainRunnable moves on without an
            // ad, and the receiver stays registered until onDestroy.
            scheduleGoMain(2000L);
        }
    }

    private void checkPermissionsThenShowAd() {
        // Runtime permissions exist only from API 23. Below that, or when AppSettings marks the
        // app as permission exempt, the ad starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!AppSettings.getInstance().isPermissionExempt()) {
                requestRuntimePermissions();
            } else if (AppSettings.getInstance().isPermissionExempt()) {
                startSplashAd();
            }
        } else {
            startSplashAd();
        }
    }

    /**
     * Posted 5 s after an ad loads and removed when the ad is shown or fails. If it fires while an
     * ad exists and is not closing, it cancels the fallback and leaves the splash.
     */
    private Runnable adTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (adLoader != null && adLoader.getAd() != null) {
                if (!adLoader.getAd().isClosing()) {
                    cancelGoMain();
                    goToMain();
                }
            }
        }
    };

    /**
     * Picks the splash or splash2 strategy by showSplashAd and loads it into the container. A
     * missing strategy, a strategy not meant to show, a lost container or a load failure each lead
     * to goToMain after 2 s.
     */
    private void startSplashAd() {
        adBackgroundColor = ContextCompat.getColor(this,R.color.ad_background);

        AdStrategy strategy;
        if (!showSplashAd) {
            strategy = AdManager.getInstance().getStrategy("splash2");
        } else {
            strategy = AdManager.getInstance().getStrategy("splash");
        }

        if (strategy == null) {
            scheduleGoMain(2000L);
        } else if (strategy.isShow() && adContainerRef != null && adContainerRef.get() != null) {
            adLoader = AdLoaderFactory.create(strategy);
            adLoader.setListener(new AdLoader.AdLoaderListener() {
                @Override
                public void onLoadFailed() {
                    scheduleGoMain(2000L);
                }

                @Override
                public void onAdLoaded(AdItem adItem) {
                    if (adItem instanceof AdRenderable) {
                        ((AdRenderable)adItem).setDisplayMode(1);
                    }
                    if (adItem instanceof NativeAdItem) {
                        final NativeAdItem nativeAd = (NativeAdItem) adItem;
                        // An ad that already has a listener keeps it, and only an ad without one
                        // gets this navigation listener.
                        if (nativeAd.getListener() == null) {
                            nativeAd.setListener(new NativeAdItem.NativeAdListener() {
                                @Override
                                public void onAdDismissed() {
                                    // Dismissing a vlion ad does not navigate from here. In resume
                                    // mode it only tells MainActivity that the resume ad was
                                    // shown.
                                    if (nativeAd.getPlatform().equals("vlion")) {
                                        if (!showSplashAd) MainActivity.resumeAdShown = true;
                                    } else {
                                        goToMain();
                                    }
                                }

                                @Override
                                public void onAdClicked() {
                                    // adPending blocks goToMain while the user is in the ad.
                                    // resumeAfterAdRunnable navigates 1 s later unless onPause
                                    // removes it, in which case onResume navigates when the user
                                    // comes back.
                                    adPending = true;
                                    handler.postDelayed(resumeAfterAdRunnable,1000);
                                    if (nativeAd.getPlatform().equals("tuia")) {
                                        // For the tuia platform the click is handed to its adapter
                                        // together with the ad's landing URL.
                                        AdManager.getInstance().getAdapter("tuia").handleClick(SplashActivity.this, nativeAd.getLandingUrl());
                                    }
                                }

                                @Override
                                public void onAdError(String msg) {
                                    Log.e("SplashActivity", msg);
                                    // The ad has failed, so its timeout is dropped. vlion errors
                                    // are handled the same way as a vlion dismissal.
                                    cancelAdTimeout();
                                    if (!nativeAd.getPlatform().equals("vlion")) {
                                        goToMain();
                                    } else {
                                        if (!showSplashAd) MainActivity.resumeAdShown = true;
                                    }
                                }

                                @Override
                                public void onAdShown() {
                                    // Once the ad is showing, the 5 s timeout is removed so it
                                    // cannot cut the ad short.
                                    cancelAdTimeout();
                                    if (AdManager.getInstance().isPlatformEnabled("facebook")
                                            && adContainerRef != null
                                            && adContainerRef.get() != null) {
                                        adContainerRef.get().setBackgroundColor(adBackgroundColor);
                                    }
                                }
                            });
                        }
                    }
                    // Runs for every loaded ad, native or not: it replaces the 2 s fallback with
                    // the 5 s ad timeout.
                    startAdTimeout();
                }
            });

            adLoader.setTargetActivity(MainActivity.class);

            // With the tt platform enabled, the ad is loaded into the container's parent instead
            // of the container itself.
            if (AdManager.getInstance().isPlatformEnabled("tt")) {
                ViewGroup parentCont = (ViewGroup)adContainerRef.get().getParent();
                adLoader.load(parentCont);
            } else {
                adLoader.load(adContainerRef.get());
            }

        } else {
            scheduleGoMain(2000L);
        }

    }

    /**
     * Single exit point of the ad flow, guarded so that repeated calls from timers and callbacks
     * start at most one screen.
     */
    private void goToMain() {
        if (launched || adPending) return;

        MainActivity.resumeAdShown = false;

        // While timerThread is set, navigation is retried 3 s later by delayedGoMainRunnable,
        // which first interrupts and clears the thread.
        if (timerThread == null) {
            // In resume mode no screen is started: the activity just finishes, and the user lands
            // back where they were.
            if (showSplashAd) {
                launched = true;
                // A savedDate equal to todayDate means this day was already handled, so
                // MainActivity opens. On a first launch savedDate is 0, which differs, so the
                // calendar path runs.
                if (todayDate == savedDate) {  //是同一天，直接进入主页面
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    Logger.debug("skip start MainActivity");
                    startActivity(intent);
                } else {
                    // On a new day, the date is stored and the three daily score counters are
                    // reset to 0 before the calendar opens.
                    SharedPreferenceService prefService = ServiceLocator.getInstance().getService("WALLF_PREFERENCE_SERVICE");
                    prefService.putInt("DATE", todayDate);
                    prefService.putInt("score_get_word", 0);
                    prefService.putInt("score_get_card", 0);
                    prefService.putInt("score_sign_in", 0);

                    Intent intent = new Intent(SplashActivity.this, CalendarActivity.class);
                    startActivity(intent);
                }
            }

            // Replaces the default transition with a fade, and must be called right after
            // startActivity to apply to it.
            overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            finish();

        } else {
            handler.postDelayed(delayedGoMainRunnable, 3000);
        }
    }

    private Runnable delayedGoMainRunnable = new Runnable() {
        @Override
        public void run() {
            if (timerThread != null) {
                timerThread.interrupt();
                timerThread = null;
            }
            goToMain();
        }
    };

    private void cancelGoMain() {
        handler.removeCallbacks(goMainRunnable);
    }

    private void cancelAdTimeout() {
        handler.removeCallbacks(adTimeoutRunnable);
    }

    /**
     * Removes any pending fallback first, so at most one goMainRunnable is queued and the most
     * recent delay applies.
     */
    private void scheduleGoMain(long delay) {
        cancelGoMain();
        handler.postDelayed(goMainRunnable, delay);
    }

    private Runnable goMainRunnable = new Runnable() {
        @Override
        public void run() {
            goToMain();
        }
    };

    /**
     * Called when an ad loads. The fallback gives way to the ad timeout, and any earlier timeout
     * is removed before reposting so only one is pending.
     */
    private void startAdTimeout() {
        cancelGoMain();
        cancelAdTimeout();
        handler.postDelayed(adTimeoutRunnable, 5000L);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tells the application the splash has started, but only when it is a BaseApplication.
        if (getApplication() instanceof BaseApplication) {
            BaseApplication baseApp = (BaseApplication) getApplication();
            baseApp.onSplashStart();
        }
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
        super.onProvideKeyboardShortcuts(data, menu, deviceId);
    }

    @Override
    protected void onPause() {
        // The ad loader follows the activity lifecycle: it is paused here, resumed in onResume and
        // destroyed in onDestroy.
        if (adLoader != null) {
            adLoader.pause();
        }
        // After an ad click the screen is being left for the ad's destination, so the 1 s check is
        // dropped and onResume navigates on return.
        if (adPending) {
            handler.removeCallbacks(resumeAfterAdRunnable);
        }
        super.onPause();
    }

    private Runnable resumeAfterAdRunnable = new Runnable() {
        @Override
        public void run() {
            if (adPending) {
                adPending = false;
                goToMain();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The user is back from a clicked ad. Clearing adPending first lets goToMain pass its
        // guard.
        if (adPending) {
            adPending = false;
            goToMain();
        }

        if (adLoader != null) {
            adLoader.resume();
        }

    }

    @Override
    protected void onDestroy() {
        if (adLoader != null) {
            adLoader.destroy();
        }
        // Still registered only if the config broadcast never arrived.
        if (configReceiver != null) {
            unregisterReceiver(configReceiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed for both down and up events, so it cannot close the splash.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestRuntimePermissions() {
        // Collects only the required permissions that are not yet granted. If none remain, the ad
        // starts without a dialog; otherwise they are requested with code 1024, which
        // onRequestPermissionsResult matches.
        List<String> permissions = getRequiredPermissions();

        List<String> denied = new ArrayList<>();
        for (String perm : permissions) {
            if (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                denied.add(perm);
            }
        }

        if (denied.size() == 0) {
            startSplashAd();
        } else {
            String[] permArray = new String[denied.size()];
            denied.toArray(permArray);
            requestPermissions(permArray, 1024);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Checks run in order: granted base permissions go to the ad; a base permission refused
        // with no rationale to show, or otherwise still missing, brings up the dialog; anything
        // else goes straight to the next screen.
        if (requestCode == 1024) {
            if (allPermissionsGranted(permissions, grantResults)) {
                startSplashAd();
            } else if (needsSettingsRedirect()) {
                showPermissionDeniedDialog();
            } else if (hasDeniedPermissions()) {
                showPermissionDeniedDialog();
            } else {
                goToMain();
            }
        }
    }

    private boolean allPermissionsGranted(String[] permissions, int[] grantResults) {
        // Malformed arrays, meaning null or of unequal length, are logged and treated as all
        // granted.
        if (permissions == null || grantResults == null || permissions.length != grantResults.length) {
            Log.e("SplashActivity", "check permissions granted error: wrong params");
            return true;
        }
        // Only base permissions decide the result, and one that is absent from the arrays is
        // ignored. For example, READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE with results GRANTED
        // and DENIED map storage to DENIED, so the method returns false.
        List<String> basePermissions = getBasePermissions();
        Map<String , Integer> results = new HashMap<>(permissions.length);
        for (int i = 0; i < permissions.length; i++) {
            results.put(permissions[i], grantResults[i]);
        }
        for (String perm : basePermissions) {
            Integer result = results.get(perm);
            if (result != null && PackageManager.PERMISSION_DENIED == result) {
                return false;
            }
        }
        return true;
    }

    /**
     * Merges base then extra permissions, skipping duplicates and keeping first-seen order: base
     * [A, B] and extra [B, C] give [A, B, C]. getExtraPermissions returns an empty list.
     */
    private List<String> getRequiredPermissions() {
        List<String> basePermissions = getBasePermissions();
        List<String> extraPermissions = getExtraPermissions();

        List<String> requiredPermissions = new ArrayList<>(basePermissions.size() + extraPermissions.size());

        if (basePermissions.size() > 0) {
            for (String perm : basePermissions) {
                if (!requiredPermissions.contains(perm)) {
                    requiredPermissions.add(perm);
                }
            }
        }
        if (extraPermissions.size() > 0) {
            for (String perm : extraPermissions) {
                if (!requiredPermissions.contains(perm)) {
                    requiredPermissions.add(perm);
                }
            }
        }

        return requiredPermissions;
    }

    /**
     * Phone state and storage are added unless the app is permission exempt. Location is added for
     * the first enabled platform among gdt, oppo and vlion, and vlion adds coarse location too.
     * With the exemption and none of these platforms, the list is empty.
     */
    private List<String> getBasePermissions() {
        List<String> permissions = new ArrayList<>();
        if (!AppSettings.getInstance().isPermissionExempt()) {
            permissions.addAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }

        if (AdManager.getInstance().isPlatformEnabled("gdt")) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        } else if (AdManager.getInstance().isPlatformEnabled("oppo")) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        } else if (AdManager.getInstance().isPlatformEnabled("vlion")) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        return permissions;
    }

    private List<String> getExtraPermissions() {
        return new ArrayList<>();
    }

    /**
     * True when a base permission is missing and Android would show no rationale for it, which
     * includes the case where the user chose not to be asked again. Only the settings screen can
     * grant it then.
     */
    private boolean needsSettingsRedirect() {
        List<String> permissions = getBasePermissions();
        for (String perm : permissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, perm) && !PermissionUtil.isGranted(this, perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any base permission is still not granted, whether or not a rationale would be shown.
     */
    private boolean hasDeniedPermissions() {
        List<String> permissions = getBasePermissions();
        for (String perm : permissions) {
            if (!PermissionUtil.isGranted(this, perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. OK opens this app's system
     * details page and closes the splash, while Cancel continues to the splash ad without the
     * permissions.
     */
    void showPermissionDeniedDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.request_permissions)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        SplashActivity.this.startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startSplashAd();
                    }
                })
                .show();
    }

    private void initTodayDate() {
        // Appends year, Calendar's zero-based month and day of month as unpadded decimal digits,
        // so month index 3 and day 7 add "37". The result is only compared for equality with
        // savedDate, which is 0 when DATE was never stored.
        Calendar calendar = Calendar.getInstance();
        String dateStr = "" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH)
                + calendar.get(Calendar.DATE);
        todayDate = Integer.parseInt(dateStr);

        SharedPreferenceService prefService = ServiceLocator.getInstance().getService("WALLF_PREFERENCE_SERVICE");
        savedDate = prefService.getIntOrDefault("DATE", 0);
    }

    //设置语言
    private void initLanguage() {
        Locale locale = getResources().getConfiguration().locale; //获取应用程序当前的语言环境
        Logger.info("app语言环境：" + locale.getCountry());
        //页面首次加载获取对应语言缓存
        SharedPreferenceService prefService = ServiceLocator.getInstance().getService("WALLF_PREFERENCE_SERVICE");
        String language = prefService.getStringOrDefault("language", "default");
        Logger.info("用户存储语言：" + language + MainActivity.systemLanguageChanged);

        //语言环境改变
        if (!(locale.getLanguage().equals(language)) && !MainActivity.systemLanguageChanged){
            setLanguage(language);
        }
        if (MainActivity.systemLanguageChanged){
            MainActivity.systemLanguageChanged = false;
            Logger.warn("系统语言改变");
        }
    }
}
