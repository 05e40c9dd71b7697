/*
 * Writes every line under one tag through android.util.Log. A static flag, off until
 * setLogEnabled(true), gates the debug and info levels. The extra names, such as d2, debug, log,
 * info, w2 and warn, forward to the same few methods.
 */
package com.renlano.global.base.util;

import android.util.Log;

/**
 * Log of the global SDK. Verbose, debug and info lines show only while logging is enabled
 * (setLogEnabled); warnings and errors always show.
 */
public class Logger {

    private static final String TAG = "SuperPrismGames";
    private static boolean sDebug;

    public static void setLogEnabled(boolean enabled) {
        sDebug = enabled;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static void d(String msg) {
        // String.valueOf turns a null message into the text null, because Log rejects a null
        // message.
        if (sDebug) Log.d(TAG, String.valueOf(msg));
    }

    public static void d2(String msg) {
        d(msg);
    }

    public static void debug(String msg) {
        d(msg);
    }

    public static void log(String msg) {
        d(msg);
    }

    public static void i(String msg) {
        if (sDebug) Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        i(msg);
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void w2(String msg) {
        w(msg);
    }

    public static void warn(String msg) {
        w(msg);
    }

    public static void e(String msg, Throwable tr) {
        // The throwable's stack trace is logged after the message.
        Log.e(TAG, String.valueOf(msg), tr);
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String msg, Throwable tr) {
        e(msg, tr);
    }
}
