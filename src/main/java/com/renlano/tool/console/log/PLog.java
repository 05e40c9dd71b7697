package com.renlano.tool.console.log;

import android.text.TextUtils;
import android.util.Log;

import com.renlano.tool.console.ConsoleManager;
import com.renlano.tool.console.utils.Const;

import java.util.Locale;

/**
 * 格式化log的工具，内含一个tag标签，默认wp_log_console_wpsdk
 */
public class PLog {

    /**
     * Tag used whenever a call passes a null or empty tag; replaced only by init with a non-empty
     * tag.
     */
    private static String TAG = "wp_log_console_wpsdk";

    /**
     * Off until init is called, so every logging call before that returns without output.
     */
    private static boolean isShowLog = false;

    /**
     * 初始化Log工具，并带有配置开关，适用于使用默认tag
     *
     * @param showLog 是否显示Log
     */
    public static void init(boolean showLog) {
        // An empty tag keeps the current TAG, so this only changes the on/off switch.
        init(showLog, "");
    }

    /**
     * 初始化Log工具，并带有配置开关，以及输出log使用的tag，刚开始使用的时候，可以传入类名
     *
     * @param showLog 是否显示Log
     * @param tag     默认的TAG
     */
    public static void init(boolean showLog, String tag) {
        // The switch is overwritten on each call, while TAG survives a later call with an empty
        // tag.
        isShowLog = showLog;
        if (!TextUtils.isEmpty(tag)) {
            TAG = tag;
        }
    }

    /**
     * debug级别日志
     *
     * @param message content
     */
    public static void d(String message) {
        doLog(Log.DEBUG, null, message);
    }

    /**
     * debug级别日志
     *
     * @param message content
     * @param params  content params, formatted with String.format(Locale.getDefault(), message, params)
     */
    public static void d(String message, Object... params) {
        // Formats with the device locale, so numbers in params may print with a local decimal
        // separator; a bad pattern throws here even when logging is off.
        doLog(Log.DEBUG, null, String.format(Locale.getDefault(), message, params));
    }

    /**
     * debug级别日志, you can define TAG yourself.
     *
     * @param tag     TAG
     * @param message Message
     */
    public static void d(String tag, String message) {
        // This overload wins over the varargs one for two String arguments, so d("x", "y") logs
        // "y" under tag "x" rather than formatting.
        doLog(Log.DEBUG, tag, message);
    }

    /**
     * verbose级别日志
     *
     * @param message content
     */
    public static void v(String message) {
        doLog(Log.VERBOSE, null, message);
    }

    /**
     * verbose级别日志
     *
     * @param message content
     * @param params  content params, formatted with String.format(Locale.getDefault(), message, params)
     */
    public static void v(String message, Object... params) {
        doLog(Log.VERBOSE, null, String.format(Locale.getDefault(), message, params));
    }

    /**
     * verbose级别日志, you can define TAG yourself.
     *
     * @param tag     TAG
     * @param message Message
     */
    public static void v(String tag, String message) {
        doLog(Log.VERBOSE, tag, message);
    }

    /**
     * info级别日志
     *
     * @param message content
     */
    public static void i(String message) {
        doLog(Log.INFO, null, message);
    }

    /**
     * info级别日志
     *
     * @param message content
     * @param params  content params, formatted with String.format(Locale.getDefault(), message, params)
     */
    public static void i(String message, Object... params) {
        doLog(Log.INFO, null, String.format(Locale.getDefault(), message, params));
    }

    /**
     * info级别日志, you can define TAG yourself.
     *
     * @param tag     TAG
     * @param message Message
     */
    public static void i(String tag, String message) {
        doLog(Log.INFO, tag, message);
    }

    /**
     * error级别日志
     *
     * @param message content
     */
    public static void e(String message) {
        doLog(Log.ERROR, null, message);
    }

    /**
     * error级别日志
     *
     * @param message content
     * @param params  content params, formatted with String.format(Locale.getDefault(), message, params)
     */
    public static void e(String message, Object... params) {
        doLog(Log.ERROR, null, String.format(Locale.getDefault(), message, params));
    }

    /**
     * error级别日志, you can define TAG yourself.
     *
     * @param tag     TAG
     * @param message Message
     */
    public static void e(String tag, String message) {
        doLog(Log.ERROR, tag, message);
    }

    /**
     * warn级别日志
     *
     * @param message content
     */
    public static void w(String message) {
        doLog(Log.WARN, null, message);
    }

    /**
     * warn级别日志
     *
     * @param message content
     * @param params  content params, formatted with String.format(Locale.getDefault(), message, params)
     */
    public static void w(String message, Object... params) {
        doLog(Log.WARN, null, String.format(Locale.getDefault(), message, params));
    }

    /**
     * warn级别日志, you can define TAG yourself.
     *
     * @param tag     TAG
     * @param message Message
     */
    public static void w(String tag, String message) {
        doLog(Log.WARN, tag, message);
    }

    //--------------------------------------分割线---------------------------------//

    /**
     * log输出
     *
     * @param level   等级
     * @param tag     标签
     * @param message 消息
     */
    private static void doLog(int level, String tag, String message) {
        // 不显示打印
        if (!isShowLog) {
            return;
        }
        // Frames are counted from getStackTrace itself: 0 getStackTrace, 1 doLog, 2 the public
        // d/v/i/w/e method, 3 the overload or direct caller, 4 the next frame out. Adding or
        // removing a wrapper layer shifts which frame index 4 names.
        StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
        // 下标4为调用日志方法的位置，获取其文件名
        String fileName = traceElements[4].getFileName();

        // 获取到方法名
        String method = traceElements[4].getMethodName();
        // 获取到当前行数
        int lineNumber = traceElements[4].getLineNumber();

        // Null and empty both fall back to the shared TAG.
        tag = TextUtils.isEmpty(tag) ? TAG : tag;

        // Capitalises the first letter, e.g. "onCreate" becomes "OnCreate"; an empty method name
        // would throw here.
        method = method.substring(0, 1).toUpperCase() + method.substring(1);
        StringBuilder buffer = new StringBuilder();

        // Produces a prefix like "[(MainActivity.java:42)#OnCreate]" directly followed by the
        // message, with no space.
        buffer.append("[(").append(fileName).append(":").append(lineNumber).append(")#").append(method).append("]");
        buffer.append(message);

        // Stays empty for any level outside the five cases, which still reaches the console with
        // an empty type.
        String type = "";
        switch (level) {
            case Log.VERBOSE:
                Log.v(tag, buffer.toString());
                type = Const.LOG_TAG_VERBOSE;
                break;
            case Log.DEBUG:
                Log.d(tag, buffer.toString());
                type = Const.LOG_TAG_DEBUG;
                break;
            case Log.INFO:
                Log.i(tag, buffer.toString());
                type = Const.LOG_TAG_INFO;
                break;
            case Log.WARN:
                Log.w(tag, buffer.toString());
                type = Const.LOG_TAG_WARN;
                break;
            case Log.ERROR:
                Log.e(tag, buffer.toString());
                type = Const.LOG_TAG_ERROR;
                break;
            default:
        }
        // Every level, including unmatched ones, is also forwarded to the in-app console after the
        // logcat write.
        ConsoleManager.getInstance().addSdkLog(buffer.toString(), type);
    }
}
