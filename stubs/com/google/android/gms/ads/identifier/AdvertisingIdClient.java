/*
 * Stand-in for the Google Play services ad-id client (com.google.android.gms.ads.identifier): the device's ad id is
 * a UUID derived from the app's package; a test can turn on "limit ad tracking".
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AdvertisingIdClient {

    public static boolean sLimitAdTracking;

    public static final class Info {
        private final String mId;
        private final boolean mLimit;

        public Info(String id, boolean limitAdTrackingEnabled) {
            mId = id;
            mLimit = limitAdTrackingEnabled;
        }

        public String getId() {
            return mId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return mLimit;
        }
    }

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        // Unlike the real client, which asks Play services and throws IllegalStateException on the
        // main thread, this derives a fixed id from the package name.
        String id = UUID.nameUUIDFromBytes(("gaid:" + context.getPackageName()).getBytes(StandardCharsets.UTF_8)).toString();
        return new Info(sLimitAdTracking ? "00000000-0000-0000-0000-000000000000" : id, sLimitAdTracking);
    }
}
