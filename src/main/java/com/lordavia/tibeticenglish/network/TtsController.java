/*
 * Plays text aloud through a speech synthesizer shared by the whole process, and shows the result
 * on a progress bar and a play button. The constructor stores the views, context and activity in
 * static fields, loads the credentials and builds the synthesizer once. After that, the static
 * speak methods can be called from anywhere. Before synthesizing, each call checks that a network
 * is available or that the stored "score_use_voice" preference equals 1. Text longer than 400
 * characters is split into chunks and sent as one batch. If building the synthesizer throws a
 * NullPointerException, runtime permissions are requested and the synthesizer stays null.
 */
package com.lordavia.tibeticenglish.network;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Pair;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.lordavia.framework.ServiceLocator;
import com.lordavia.e.preference.shared.SharedPreferenceService;
import com.lordavia.tibeticenglish.ui.setting.ScoreActivity;
import com.lordavia.xiaomi.tibeticenglish.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tts 的封装工具类
 */
public class TtsController {

    // 混合模式合成
    private static TtsMode ttsMode = TtsMode.MIX;
    // 离线资源的发音人类型
    private static String voiceType = "M";
    /**
     * The three credentials are refilled from AppCredentials by every constructor call and are
     * read only when the synthesizer is first built.
     */
    private static String appId;
    private static String appKey;
    private static String secretKey;
    /**
     * Used as the id string of every chunk pair, which is "0" unless this value changes.
     */
    private static int pendingCount = 0;
    /**
     * Replaced with a new list on every call that has to split its text.
     */
    private static List<Pair<String, String>> textChunks;


    /**
     * Built at most once per process; later constructors reuse it while it is non-null.
     */
    private static com.lordavia.tts.control.Synthesizer synthesizer;
    /**
     * A new handler replaces this one on every constructor call, but the synthesizer and its
     * listener keep the handler they were built with.
     */
    private static Handler handler;

    /**
     * These four are static although the constructor sets them through this, so the last
     * constructor call, or speakWithViews for the views, decides what every later call uses.
     */
    private static ProgressBar progressBar;
    private static ImageButton imageButton;
    private static Context context;
    private static Activity activity;

    public TtsController(ProgressBar progressBar, ImageButton imageButton, Context context, Activity activity) {
        this.progressBar = progressBar;
        this.imageButton = imageButton;
        this.context = context;
        this.activity = activity;

        // Every message from the synthesizer listener is routed to dispatchMessage.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                TtsController.dispatchMessage(msg);
            }
        };

        this.loadCredentials();

        if (synthesizer == null) {
            initSynthesizer();
        }
    }

    /**
     * 读取 appId、appKey、secretKey
     */
    private void loadCredentials() {
        String[] credentials = AppCredentials.getCredentials();
        appId = credentials[0];
        appKey = credentials[1];
        secretKey = credentials[2];
    }

    /**
     * Message 5 and all other codes both just break, so no message changes any state here.
     */
    private static void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 5:
                break;
            default:
                break;
        }
    }

    /**
     * Reads the static credentials and the handler, so it must run after both are set, as the
     * constructor does.
     */
    private static void initSynthesizer() {
        try {
            LoggerProxy.printable(true); // 日志打印在logcat中
            com.lordavia.tts.listener.SpeechListener listener = new com.lordavia.tts.listener.SpeechListener(handler); // 合成监听器
            Map<String, String> params = buildParams(); // 建立合成参数
            com.lordavia.tts.control.TtsConfig config = new com.lordavia.tts.control.TtsConfig(appId, appKey, secretKey, ttsMode,
                    params, listener);
            //  合成控制器
            synthesizer = new com.lordavia.tts.control.TtsSynthesizer(context, config, handler);
        } catch (NullPointerException e) {
            requestPermissions();
        }
    }

    /**
     * Speaker, volume, speed and pitch are fixed strings. The two model file paths come from the
     * offline resource for voiceType.
     */
    private static Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(SpeechSynthesizer.PARAM_SPEAKER, "0"); // 设置发音人
        params.put(com.baidu.tts.client.SpeechSynthesizer.PARAM_VOLUME, "9");
        params.put(com.baidu.tts.client.SpeechSynthesizer.PARAM_SPEED, "5");
        params.put(com.baidu.tts.client.SpeechSynthesizer.PARAM_PITCH, "5");
        params.put(com.baidu.tts.client.SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        // 离线资源文件
        com.lordavia.tts.util.OfflineResource offlineResource = loadModel(voiceType);
        params.put(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, offlineResource.getTextModelFile());
        params.put(com.baidu.tts.client.SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, offlineResource.getSpeechModelFile());
        return params;
    }

    /**
     * android 6.0 以上需要动态申请权限
     */
    private static void requestPermissions() {
        // Below API 23 nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_SETTINGS,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.CHANGE_WIFI_STATE,
            };
            ArrayList<String> toApplyList = new ArrayList<String>();

            for (String perm : permissions) {
                // Only permissions not yet granted are collected, so nothing is requested when all
                // are granted. The request uses code 1.
                if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(activity, perm)) {
                    toApplyList.add(perm);
                    // 进入到这里代表没有权限.

                }
            }
            String[] tmpList = new String[toApplyList.size()];
            if (!toApplyList.isEmpty()) {
                ActivityCompat.requestPermissions(activity, toApplyList.toArray(tmpList), 1);
            }

        }
    }

    /**
     * 加载离线资源
     *
     * @param voiceType text voiceType
     * @return OfflineResource，加载失败时为 null
     */
    private static com.lordavia.tts.util.OfflineResource loadModel(String voiceType) {
        com.lordavia.tts.util.OfflineResource offlineResource = null;
        try {
            offlineResource = new com.lordavia.tts.util.OfflineResource(context, voiceType);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return offlineResource;
    }


    /**
     * 合成
     *
     * @param text the text to speak 需要语音化的文字
     */
    public static void speak(String text) {
        // Relies on the context and activity stored by the constructor. When speech is not allowed
        // it shows a hint as a toast and a snackbar, and the snackbar action opens ScoreActivity.
        if (!isSpeechEnabled(context)) {
            Toast.makeText(context, context.getString(R.string.score_off_line_hint), Toast.LENGTH_SHORT).show();
            if (TtsController.progressBar != null) TtsController.progressBar.setVisibility(View.GONE);
            if (TtsController.imageButton != null) TtsController.imageButton.setVisibility(View.VISIBLE);
            if (TtsController.progressBar != null) Snackbar.make(TtsController.progressBar, R.string.score_off_line_hint, Snackbar.LENGTH_SHORT)
                    .setAction("去兑换", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, ScoreActivity.class);
                            activity.startActivity(intent);
                        }
                    }).show();
            return;
        }
        if (TtsController.imageButton != null) TtsController.imageButton.setVisibility(View.VISIBLE);
        if (synthesizer != null) {
            synthesizer.stop();
            // 超过 400 字时分段合成
            if (text.length() > 400) {
                textChunks = new ArrayList<Pair<String, String>>();
                Pair<String, String> pair = new Pair(text.substring(0, 400), pendingCount + "");
                textChunks.add(pair);
                do {
                    text = text.substring(400, text.length());
                    pair = new Pair(text.substring(0, Math.min(400, text.length())), pendingCount + "");
                    textChunks.add(pair);
                } while (text.length() > 400);
                synthesizer.batchSpeak(textChunks);
            } else
                synthesizer.speak(text);
        } else {
            if (progressBar != null) progressBar.setVisibility(View.GONE);
            Toast.makeText(context, "Err Synthesizer", Toast.LENGTH_SHORT).show();
        }

        // The views are reset as soon as the request is issued, not when playback ends.
        if (TtsController.progressBar != null) TtsController.progressBar.setVisibility(View.GONE);
        if (TtsController.imageButton != null) TtsController.imageButton.setVisibility(View.VISIBLE);
    }

    // 使用传入的进度条和按钮进行合成
    public static void speakWithViews(String text, ProgressBar progressBar, ImageButton imageButton) {
        if (!isSpeechEnabled(context)) {
            if (progressBar != null) progressBar.setVisibility(View.GONE);
            if (imageButton != null) imageButton.setVisibility(View.VISIBLE);
            Toast.makeText(context, context.getString(R.string.score_off_line_hint), Toast.LENGTH_SHORT).show();
            return;
        }
        TtsController.progressBar = progressBar;
        TtsController.imageButton = imageButton;
        /**
         * 合成部分
         */
        if (synthesizer != null) {
            synthesizer.stop();
            // 超过 400 字时分段合成
            if (text.length() > 400) {
                textChunks = new ArrayList<Pair<String, String>>();
                Pair<String, String> pair = new Pair(text.substring(0, 400), pendingCount + "");
                textChunks.add(pair);
                do {
                    text = text.substring(400, text.length());
                    pair = new Pair(text.substring(0, Math.min(400, text.length())), pendingCount + "");
                    textChunks.add(pair);
                } while (text.length() > 400);
                synthesizer.batchSpeak(textChunks);
            } else
                synthesizer.speak(text);
        } else {
            Toast.makeText(context, "Err Synthesizer", Toast.LENGTH_SHORT).show();
            if (TtsController.progressBar != null) TtsController.progressBar.setVisibility(View.GONE);
        }

        if (TtsController.progressBar != null) TtsController.progressBar.setVisibility(View.GONE);
        if (TtsController.imageButton != null) TtsController.imageButton.setVisibility(View.VISIBLE);
    }


    /**
     * 停止合成
     */
    public static void stop() {
        if (synthesizer != null) {
            synthesizer.stop();
        }
    }

    /**
     * Returns null until construction of the synthesizer succeeds.
     */
    public static com.lordavia.tts.control.Synthesizer getSynthesizer() {
        return synthesizer;
    }

    /* 检测当前网络可用性 * @param context 上下文 * @return true为可用，false为不可用 */

    public static boolean isNetworkAvailable(Context context) {
        // A null context, or no active network, counts as unavailable.
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isAvailable();
        }
        return false;
    }

    /**
     * 检测是否可以使用语音合成
     *
     * @param context 上下文
     * @return 网络可用或已开启积分语音时为 true
     */
    private static boolean isSpeechEnabled(Context context) {
        // The network check comes first, so the preference is read only when offline. A missing
        // preference defaults to 0, which disables speech.
        if (isNetworkAvailable(context)) return true;
        SharedPreferenceService preferenceService = (SharedPreferenceService) ServiceLocator.getInstance().getService("WALLF_PREFERENCE_SERVICE");
        int use = preferenceService.getIntOrDefault("score_use_voice", 0);
        return use == 1;
    }
}
