/*
 * Application class that sets up process-wide state at startup. It stores the application context
 * for static access, registers the app's services with ServiceLocator under string keys and then
 * initializes the locator with a ServiceConfig. It also sets the default Calligraphy font, creates
 * the translate notification channel on Android O and later, shows the translate notification, and
 * initializes AppSettings and AdManager. Other code depends on this setup: AppBroadcasts reads
 * getAppContext() in its static fields, and SplashActivity looks up WALLF_PREFERENCE_SERVICE,
 * which is registered here.
 */
package com.lordavia.common;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.lordavia.ad.AdConfigCallback;
import com.lordavia.ad.AdManager;
import com.lordavia.core.BaseApplication;
import com.lordavia.core.settings.AppSettings;
import com.lordavia.log.Logger;
import com.lordavia.service.ServiceConfig;
import com.lordavia.framework.ServiceLocator;
import com.lordavia.e.preference.shared.SharedPreferenceService;
import com.lordavia.tibeticenglish.feedback.CardRepository;
import com.lordavia.tibeticenglish.feedback.FallbackTranslator;
import com.lordavia.tibeticenglish.feedback.FeedbackRepository;
import com.lordavia.tibeticenglish.feedback.HistoryRepository;
import com.lordavia.tibeticenglish.feedback.PhraseRepository;
import com.lordavia.tibeticenglish.feedback.RemoteServiceBridge;
import com.lordavia.tibeticenglish.feedback.UpdateChecker;
import com.lordavia.tibeticenglish.network.NotificationHelper;
import com.lordavia.xiaomi.tibeticenglish.R;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MyApp extends BaseApplication {

    /**
     * Four-thread pool created when the class loads and kept for the life of the process.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(4);
    private static Context appContext;
    /**
     * Created in onCreate, which runs on the main thread, so it posts to the main looper.
     */
    private static Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers the Tencent stat library's activity lifecycle tracking for the whole app.
        StatService.registerActivityLifecycleCallbacks(this);

        Logger.setDebug(false);
        mainHandler = new Handler();
        // Set this before NotificationHelper.showTranslateNotification and before anything loads
        // AppBroadcasts. Their static fields read getAppContext(), and a null context makes class
        // init fail.
        appContext = this;

        //初始化service
        ServiceLocator.register("WALLF_PREFERENCE_SERVICE", new SharedPreferenceService());
        // Each register call binds an instance to a string key, and all of them come before
        // ServiceLocator.init below. Other code looks services up by these keys, as SplashActivity
        // does with WALLF_PREFERENCE_SERVICE.
        ServiceLocator.register("TRANSLATION_SERVICE", new FallbackTranslator());
        ServiceLocator.register("REMOTE_SERVICE", new RemoteServiceBridge());
        ServiceLocator.register("HISTORY_SERVICE", new HistoryRepository());
        ServiceLocator.register("CARD_GROUP_SERVICE", new CardRepository());
        ServiceLocator.register("FEEDBACK_SERVICE", new FeedbackRepository());
        ServiceLocator.register("UPDATE_VERSION", new UpdateChecker());
        ServiceLocator.register("PHRASE_SERVICE", new PhraseRepository());

        // 配置文件
        ServiceConfig config = new ServiceConfig();
        // Debug is off for the service layer as well as for Logger above.
        config.setDebug(false);
        config.setContactEmail("feedback@app.example");

        //初始化service管理器
        ServiceLocator.init(this, config);

        // Views without their own fontPath attribute get this font, and the path is resolved from
        // the app's assets.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("font/Sunshine-Uchen.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        // NotificationChannel exists only from API 26, so the channel is created only there,
        // before the notification below is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel("translate", "translate", NotificationManager.IMPORTANCE_LOW);
        }

        NotificationHelper.showTranslateNotification(getAppContext());

        // Ads are set up last, once the context and services are in place.
        initAds();
        disableStatDebug();
    }



    public static boolean isGoogleFreeFlavor() {
        return "gdtunionProd".startsWith("google_free");
    }

    public static boolean isGoogleProFlavor() {
        return "gdtunionProd".startsWith("google_pro");
    }

    public static boolean isHuaweiIntlFlavor() {
        return "gdtunionProd".startsWith("huawei_intl");
    }

    /**
     * True whenever neither Google check matches. SplashActivity uses it to decide whether to set
     * KEY_IS_COMMENTED.
     */
    public static boolean isOtherFlavor() {
        return !isGoogleFreeFlavor() && !isGoogleProFlavor();
    }


    /**
     * Null until onCreate has assigned it.
     */
    public static Context getAppContext() {
        return appContext;
    }


    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel(String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }


    /**
     * AppSettings is initialized with the flavor string before it is queried. When both ads and
     * promotion are off, setAdsEnabled(false) is called, yet AdManager is still initialized with
     * the configured channel. SplashActivity later waits for AdManager's configuration.
     */
    private void initAds() {
        AppSettings.init("gdtunionProd");
        if (!AppSettings.getInstance().isAdEnabled() && !AppSettings.getInstance().isPromotionEnabled()) {
            setAdsEnabled(false);
        }

        String channel = AppSettings.getInstance().getChannel();
        AppSettings.getInstance().getDefaultKey();
        AdManager.init(this, "config.json", channel, new AdConfigCallback());
    }

    private void disableStatDebug() {
        // Turns off the stat library's debug output.
        StatConfig.setDebugEnable(false);
        StatService.registerActivityLifecycleCallbacks(this);
    }

}
