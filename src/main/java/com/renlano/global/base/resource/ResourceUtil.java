/*
 * Thin name-to-id wrappers over Resources.getIdentifier in the app's own package.
 */
package com.renlano.global.base.resource;

import android.content.Context;

/**
 * Looks up the app's resources by name. A value read for a missing name throws
 * Resources.NotFoundException, which the config checks rely on.
 */
public class ResourceUtil {

    private static int getId(Context context, String name, String type) {
        // Returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        // The value getters pass the id straight to Resources, so a missing name throws. The id
        // getters below return 0 instead and leave any failure to whoever uses the id.
        return context.getResources().getString(getId(context, name, "string"));
    }

    public static String[] getStringArray(Context context, String name) {
        // The "array" type covers string-array resources, so the name must match a string-array
        // entry.
        return context.getResources().getStringArray(getId(context, name, "array"));
    }

    public static int getInteger(Context context, String name) {
        return context.getResources().getInteger(getId(context, name, "integer"));
    }

    public static int getInt(Context context, String name) {
        // Alias of getInteger, with the same lookup and the same exception for a missing name.
        return getInteger(context, name);
    }

    public static int getDrawableId(Context context, String name) {
        // The drawable, color, layout, style and view id getters only resolve ids; 0 means not
        // found, and it only fails once it is used.
        return getId(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getId(context, name, "color");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }
}
