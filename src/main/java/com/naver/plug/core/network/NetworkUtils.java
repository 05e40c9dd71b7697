/*
 * Reads the active network from ConnectivityManager to tell whether the device is online at all,
 * and whether it is online over Wi-Fi. Both checks report false when there is no active network or
 * no ConnectivityManager service.
 */
package com.naver.plug.core.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network state.
 */
public class NetworkUtils {

    /**
     * Only static helpers, so no instances.
     */
    private NetworkUtils() {
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null; the null then flows into a false answer in both public
        // checks.
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }
}
