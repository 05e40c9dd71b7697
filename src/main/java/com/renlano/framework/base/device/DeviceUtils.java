/*
 * Supplies device identifiers. The per-install UUID is created on the first call and then reused
 * from preferences. The dfga udid falls back to that UUID only when both supplied ids are empty.
 */
package com.renlano.framework.base.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device ids of the framework: one UUID per install, kept in the preferences "CORE_DEVICE".
 */
public class DeviceUtils {

    /**
     * The install UUID, created and saved on the first call.
     */
    public static synchronized String getDeviceUUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("CORE_DEVICE", Context.MODE_PRIVATE);
        String uuid = preferences.getString("CORE_DEVICE_UUID_NEW", null);
        // Both a null and an empty stored value count as missing, so either one is replaced by a
        // new random UUID.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            // apply writes to disk in the background, but the in-memory preferences change at
            // once, so later calls in this process read the same UUID. synchronized keeps two
            // first calls from creating two different UUIDs.
            preferences.edit().putString("CORE_DEVICE_UUID_NEW", uuid).apply();
        }
        return uuid;
    }

    /**
     * The dfga udid: the ad id, else the AppsFlyer id, else the install UUID.
     */
    public static String getDfgaUdid(Context context, String advertisingId, String appsflyerId) {
        if (!TextUtils.isEmpty(advertisingId)) {
            return advertisingId;
        }
        // Example: advertisingId "" with appsflyerId "x" returns "x"; both empty returns the
        // stored UUID.
        return TextUtils.isEmpty(appsflyerId) ? getDeviceUUID(context) : appsflyerId;
    }
}
