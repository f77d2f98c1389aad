/*
 * Static logger that writes under one tag. All public methods lead into log(priority, msg), which
 * drops every message until setDebug(true) is called.
 */
package com.lordavia.log;

import android.util.Log;

/**
 * The app's log: writes to logcat only while debug is on.
 */
public class Logger {
    private static final String TAG = "TibeticEnglish";
    /**
     * False by default, so nothing is logged.
     */
    private static boolean debug;

    public static void setDebug(boolean debug) {
        Logger.debug = debug;
    }

    public static void d(String msg) {
        log(Log.DEBUG, msg);
    }

    public static void debug(String msg) {
        log(Log.DEBUG, msg);
    }

    public static void info(String msg) {
        log(Log.INFO, msg);
    }

    public static void warn(String msg) {
        log(Log.WARN, msg);
    }

    public static void log(String msg) {
        log(Log.DEBUG, msg);
    }

    private static void log(int priority, String msg) {
        if (debug) {
            // String.valueOf turns a null message into the text null before it reaches
            // Log.println.
            Log.println(priority, TAG, String.valueOf(msg));
        }
    }
}
