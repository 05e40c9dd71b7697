/*
 * Reads and writes the SDK's key-value settings in one private SharedPreferences file, looked up
 * by name on every call. Every write uses apply, so the in-memory value changes at once and the
 * disk write happens in the background; a read right after a write sees the new value.
 */
package com.renlano.global.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * The global SDK's values, kept in one SharedPreferences file.
 */
public class PreferenceUtil {

    private static final String NAME = "global_sdk_preference";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores a Boolean, Integer or Long as itself and any other value as its string.
     */
    public static void put(Context context, String key, Object value) {
        // One editor per call, so each put is its own apply.
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Anything else, including Float and Double, is stored as its string: 1.5f becomes
            // "1.5" and reads back only through getString or getValue. A null value removes the
            // key, as putString with null does.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public static Object getValue(Context context, String key) {
        // getAll gives the value in its stored type (Boolean, Integer, Long, String or a string
        // set), or null when the key is absent.
        return getPreferences(context).getAll().get(key);
    }

    public static boolean contains(Context context, String key) {
        return getPreferences(context).contains(key);
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // A missing key reads as an empty string, not null; a key stored as another type throws
        // ClassCastException.
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static String getPreference(Context context, String key) {
        return getString(context, key);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putStringSet(Context context, String key, Set<String> value) {
        getPreferences(context).edit().putStringSet(key, value).apply();
    }

    public static Set<String> getStringSet(Context context, String key) {
        // Null when absent. The returned set belongs to SharedPreferences and must not be changed,
        // so copy it before editing and store the copy.
        return getPreferences(context).getStringSet(key, null);
    }
}
