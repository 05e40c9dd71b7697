/*
 * Stand-in for HMS Core's ads identifier (com.huawei.hms:ads-identifier, not on Maven Central): the device's
 * OAID, all zeros (the user limits ad tracking) unless a test sets sId.
 */
package com.huawei.hms.ads.identifier;

import android.content.Context;

public class AdvertisingIdClient {
    public static String sId = "00000000-0000-0000-0000-000000000000";

    /**
     * The real Info also reports isLimitAdTrackingEnabled; this one carries only the id.
     */
    public static class Info {
        private final String mId;

        Info(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }

    public static Info getAdvertisingIdInfo(Context context) {
        return new Info(sId);
    }
}
