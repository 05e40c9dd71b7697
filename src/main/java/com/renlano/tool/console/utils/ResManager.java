/*
 * Resolves console colors, sizes and strings by name, preferring the app's own resources over
 * built-in defaults, and records the screen size. Each getter asks RUtil for a resource with the
 * given name. When that throws, as Resources does for a missing id, the getter reads the default
 * from mResMap. init fills that map and measures the screen, so before init runs the fallbacks
 * give -1, 0 or an empty string and the screen size reads 0. One shared instance is reached
 * through getInstance.
 */
package com.renlano.tool.console.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.renlano.tool.console.log.PLog;

import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * Console 资源工具
 */

public class ResManager {

    /**
     * Default values keyed by Const KEY_* names and filled only by initMap; calling init again
     * just overwrites the same entries.
     */
    private ConcurrentHashMap<String, String> mResMap = new ConcurrentHashMap<>();

    /**
     * Pixel size of the default display as measured in init; 0 until then.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    private ResManager() {
    }

    /**
     * The holder class is initialized, and INSTANCE created, on the first getInstance call; JVM
     * class initialization makes that creation happen only once.
     */
    private static class ResHolder {
        private static final ResManager INSTANCE = new ResManager();
    }

    public static ResManager getInstance() {
        return ResHolder.INSTANCE;
    }

    private void initMap() {
        //设置默认值
        mResMap.put(Const.KEY_COLOR_BLACK, Const.VALUE_COLOR_BLACK);
        mResMap.put(Const.KEY_COLOR_GRAY, Const.VALUE_COLOR_GRAY);
        mResMap.put(Const.KEY_COLOR_GRAY_DARK, Const.VALUE_COLOR_GRAY_DARK);
        mResMap.put(Const.KEY_COLOR_GRAY_DEEP, Const.VALUE_COLOR_GRAY_DEEP);
        mResMap.put(Const.KEY_COLOR_GRAY_LIGHT, Const.VALUE_COLOR_GRAY_LIGHT);
        mResMap.put(Const.KEY_COLOR_GREEN, Const.VALUE_COLOR_GREEN);
        mResMap.put(Const.KEY_COLOR_LEVEL_ALL, Const.VALUE_COLOR_LEVEL_ALL);
        mResMap.put(Const.KEY_COLOR_LEVEL_DEBUG, Const.VALUE_COLOR_LEVEL_DEBUG);
        mResMap.put(Const.KEY_COLOR_LEVEL_ERROR, Const.VALUE_COLOR_LEVEL_ERROR);
        mResMap.put(Const.KEY_COLOR_LEVEL_INFO, Const.VALUE_COLOR_LEVEL_INFO);
        mResMap.put(Const.KEY_COLOR_LEVEL_WARN, Const.VALUE_COLOR_LEVEL_WARN);
        mResMap.put(Const.KEY_COLOR_TAB_SELECT, Const.VALUE_COLOR_TAB_SELECT);
        mResMap.put(Const.KEY_COLOR_WHITE, Const.VALUE_COLOR_WHITE);

        mResMap.put(Const.KEY_DIMEN_MODULE_WIDTH, Const.VALUE_DIMEN_MODULE_WIDTH);
        mResMap.put(Const.KEY_DIMEN_MODULE_HEIGHT, Const.VALUE_DIMEN_MODULE_HEIGHT);
        mResMap.put(Const.KEY_DIMEN_MODULE_TEXT_SIZE, Const.VALUE_DIMEN_MODULE_TEXT_SIZE);
        mResMap.put(Const.KEY_DIMEN_BTN_TEXT_SIZE, Const.VALUE_DIMEN_BTN_TEXT_SIZE);
        mResMap.put(Const.KEY_DIMEN_TAB_HEIGHT, Const.VALUE_DIMEN_TAB_HEIGHT);
        mResMap.put(Const.KEY_DIMEN_TAB_TEXT_SIZE, Const.VALUE_DIMEN_TAB_TEXT_SIZE);
        mResMap.put(Const.KEY_DIMEN_DIVIDER, Const.VALUE_DIMEN_DIVIDER);
        mResMap.put(Const.KEY_DIMEN_DIVIDER_V_MARGIN, Const.VALUE_DIMEN_DIVIDER_V_MARGIN);
        mResMap.put(Const.KEY_DIMEN_INDICATOR_HEIGHT, Const.VALUE_DIMEN_INDICATOR_HEIGHT);
        mResMap.put(Const.KEY_DIMEN_CONSOLE_BTN_WIDTH, Const.VALUE_DIMEN_CONSOLE_BTN_WIDTH);
        mResMap.put(Const.KEY_DIMEN_CONSOLE_BTN_HEIGHT, Const.VALUE_DIMEN_CONSOLE_BTN_HEIGHT);
        mResMap.put(Const.KEY_DIMEN_CONSOLE_BTN_PADDING_H, Const.VALUE_DIMEN_CONSOLE_BTN_PADDING_H);
        mResMap.put(Const.KEY_DIMEN_CONSOLE_BTN_PADDING_V, Const.VALUE_DIMEN_CONSOLE_BTN_PADDING_V);
        mResMap.put(Const.KEY_DIMEN_CONSOLE_BTN_MARGIN_RIGHT, Const.VALUE_DIMEN_CONSOLE_BTN_MARGIN_RIGHT);
        mResMap.put(Const.KEY_DIMEN_CONSOLE_BTN_RADIUS, Const.VALUE_DIMEN_CONSOLE_BTN_RADIUS);

        mResMap.put(Const.KEY_STRING_NAME, Const.VALUE_STRING_NAME);
        mResMap.put(Const.KEY_STRING_CLEAR, Const.VALUE_STRING_CLEAR);
        mResMap.put(Const.KEY_STRING_HIDE, Const.VALUE_STRING_HIDE);
        mResMap.put(Const.KEY_STRING_TAB_ALL, Const.VALUE_STRING_TAB_ALL);
        mResMap.put(Const.KEY_STRING_TAB_DEBUG, Const.VALUE_STRING_TAB_DEBUG);
        mResMap.put(Const.KEY_STRING_TAB_INFO, Const.VALUE_STRING_TAB_INFO);
        mResMap.put(Const.KEY_STRING_TAB_WARN, Const.VALUE_STRING_TAB_WARN);
        mResMap.put(Const.KEY_STRING_TAB_ERROR, Const.VALUE_STRING_TAB_ERROR);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest integer: 1dp at
        // density 2.75 gives 3.25, which becomes 3 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    private int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    private int sp2px(Context context, float spValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    private int px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public int getColor(Context ctx, String key) {
        int color;
        try {
            // getIdentifier yields 0 for an unknown name, and getColor(0) then throws, which sends
            // the lookup to the defaults.
            color = RUtil.getResColor(ctx, key);
        } catch (Exception ignore) {
            // A key with no default gives -1, which as an ARGB int is opaque white.
            color = mResMap.containsKey(key) ? Color.parseColor(mResMap.get(key)) : -1;
        }
        return color;
    }

    public float getDimen(Context ctx, String key, boolean isValue) {
        float dimen;
        try {
            // Both branches read the resource in pixels; the false branch then passes the value
            // through px2sp.
            if (isValue) {
                dimen = RUtil.getResDimen(ctx, key);
            } else {
                dimen = RUtil.getResDimen(ctx, key);
                dimen = px2sp(ctx, dimen);
            }
        } catch (Exception e) {
            if (mResMap.containsKey(key)) {
                String value = mResMap.get(key);
                if (value.contains("dp")) {
                    value = value.replace("dp", "");
                    // Fallback dp values are scaled to pixels: 40dp at density 3.0 becomes 120.5
                    // and truncates to 120.
                    dimen = Integer.valueOf(value);
                    dimen = dip2px(ctx, dimen);
                } else if (value.contains("sp")) {
                    value = value.replace("sp", "");
                    // An sp default keeps the bare number with no density scaling, so 14sp yields
                    // 14.
                    dimen = Integer.valueOf(value);
                } else {
                    // Values without a dp or sp suffix, and keys with no default, resolve to 0.
                    dimen = 0;
                }
            } else {
                dimen = 0;
            }
        }
        return dimen;
    }

    public int getDimen(Context ctx, String key) {
        // Truncates toward zero, so a 12.8 px resource becomes 12.
        return (int) getDimen(ctx, key, true);
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public String getString(Context ctx, String key) {
        String str = "";
        try {
            // On failure, the default is used and the exception is logged at error level through
            // PLog; a key with no default returns the empty string.
            str = RUtil.getResString(ctx, key);
        } catch (Exception e) {
            if (mResMap.containsKey(key)) {
                str = mResMap.get(key);
            }
            PLog.e("string = " + str + ", e: " + e.toString());
        }
        return str;
    }

    public void init(Context context) {
        // Defaults are filled first, so lookups that fail after this point can fall back to them.
        initMap();
        //计算屏幕尺寸
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        // Width and height follow the rotation at the time of this call and are not refreshed
        // later unless init runs again.
        display.getMetrics(dm);

        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        PLog.i(mScreenWidth + "x" + mScreenHeight);
    }
}
