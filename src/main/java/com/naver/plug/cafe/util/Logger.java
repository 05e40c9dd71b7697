/*
 * Thin wrapper over android.util.Log that holds one tag per instance. Formatting is applied only
 * when arguments are given.
 */
package com.naver.plug.cafe.util;

import android.util.Log;

/**
 * Tagged log lines of the plug-in. Messages with arguments are formatted with String.format.
 */
public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(String tag) {
        // A new instance on every call; loggers with the same tag are not shared.
        return new Logger(tag);
    }

    public void debug(String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public void log(String message) {
        Log.i(tag, message);
    }

    public void error(String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public void error(String message, Throwable t) {
        Log.e(tag, message, t);
    }

    public void error(Throwable t) {
        // String.valueOf turns a null exception message into the text "null", because Log needs a
        // message.
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }

    public void exception(Throwable t, String message) {
        Log.e(tag, message, t);
    }

    public void logException(Throwable t) {
        Log.w(tag, t);
    }

    private static String format(String format, Object... args) {
        // With no arguments the text is not passed to String.format, so a literal '%' cannot
        // throw. With arguments, a pattern that does not match them throws from String.format.
        return args.length == 0 ? format : String.format(format, args);
    }
}
