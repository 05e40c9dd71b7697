/*
 * Finds the SDK's resources by name and type with getIdentifier in the app's package, turning its
 * 0 ("no match") into -1. The icon getters return that id as it is, so callers get -1 for a
 * missing drawable and must check for it before use.
 */
package com.renlano.activity.manager;

import android.content.Context;

/**
 * The activity SDK's resources, looked up by name in the app's package (the SDK ships as a
 * library whose resources merge into the app).
 */
public class ResourceManager {

    /** The string of that name, or "" when the app has none. */
    public static String getString(Context context, String name) {
        int id = getId(context, name, "string");
        // A missing string gives "" instead of throwing.
        return id == -1 ? "" : context.getString(id);
    }

    public static int getCloseIcon(Context context) {
        // The lookup depends on this exact drawable name, and a renamed resource gives -1 with no
        // error.
        return getId(context, "wp_act_nav_close", "drawable");
    }

    public static int getRefreshIcon(Context context) {
        return getId(context, "wp_act_nav_refresh", "drawable");
    }

    public static int getBackIcon(Context context) {
        return getId(context, "wp_act_nav_back", "drawable");
    }

    public static int getForwardIcon(Context context) {
        return getId(context, "wp_act_nav_forward", "drawable");
    }

    public static int getOpenInBrowserIcon(Context context) {
        return getId(context, "wp_act_nav_browser", "drawable");
    }

    public static int getErrorImage(Context context) {
        return getId(context, "wp_act_error", "drawable");
    }

    /** -1 when missing. */
    private static int getId(Context context, String name, String type) {
        // getIdentifier returns 0 when there is no match.
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        return id == 0 ? -1 : id;
    }
}
