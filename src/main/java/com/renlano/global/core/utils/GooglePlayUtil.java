/*
 * Reports whether Google Play services can be used, rejecting only the missing, disabled and
 * invalid statuses.
 */
package com.renlano.global.core.utils;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Description 谷歌相关的utils
 */

public class GooglePlayUtil {
    public static boolean isGooglePlayServicesAvailable(Context context) {
        int googleServices =
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // Any other result, including one that asks for an update, counts as available.
        return googleServices != ConnectionResult.SERVICE_MISSING
                && googleServices != ConnectionResult.SERVICE_DISABLED
                && googleServices != ConnectionResult.SERVICE_INVALID;
    }
}
