/*
 * Gates debug and info logging on a global flag set through setDebugLogModel, while errors always
 * print.
 */
package soltetec.anysdk.common.base.utils;

import android.util.Log;

/**
 * 日志工具：d、i 和 debug_d 只在调试模式下输出，e 总是输出
 */
public class LogUtils {

    private static final String TAG = "DPSAnySDK";
    /**
     * Off until setDebugLogModel(true) is called, so d, debug_d and i drop everything by default.
     */
    private static boolean isDebug = false;

    public static void setDebugLogModel(boolean debug) {
        isDebug = debug;
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            // String.valueOf turns a null message into the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, Object object) {
        d(tag, String.valueOf(object));
    }

    public static void debug_d(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
