/*
 * Writes Android log lines under one fixed tag or a caller's tag. A process-wide flag gates
 * verbose, debug and info, while e, warn and error always write; the long-named methods only
 * forward to the short ones, so they follow the same gate.
 */
package com.renlano.activity.utils;

import android.util.Log;

/**
 * Log of the activity SDK. Verbose, debug and info lines show only in debug mode
 * (ActivityConfig.Builder.setDebug); warnings and errors always show.
 */
public class Logger {

    private static final String TAG = "activitysdk_log_wpsdk";
    /**
     * False until setDebug(true), so gated lines sent before that are dropped, not held.
     */
    private static boolean sDebug;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        // String.valueOf lets a null message log as "null".
        if (sDebug) Log.v(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        if (sDebug) Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (sDebug) Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void verbose(String msg) {
        v(TAG, msg);
    }

    public static void debug(String msg) {
        d(msg);
    }

    public static void info(String msg) {
        i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        e(msg);
    }
}
