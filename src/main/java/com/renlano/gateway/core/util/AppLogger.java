/*
 * Static wrapper over android.util.Log with one shared tag; setTag and setDebug affect every later
 * call in the process.
 */
package com.renlano.gateway.core.util;

import android.util.Log;

/**
 * Log helper of the gateway SDK: info lines only in debug mode, warnings and errors always.
 */
public class AppLogger {
    private static String tag = "GateWay";
    /**
     * Off by default, so info messages are dropped until setDebug(true) is called.
     */
    private static boolean debug = false;

    public static void setTag(String newTag) {
        tag = newTag;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void info(String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String msg) {
        Log.w(tag, msg);
    }

    public static void error(String msg) {
        Log.e(tag, msg);
    }
}
