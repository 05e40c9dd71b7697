/*
 * Small URL and connectivity checks used before pages are loaded or judged.
 */
package com.renlano.activity.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

public class NetworkUtils {

    /** True for an http or https URL. */
    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both count as offline.
        if (manager == null) return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The URL-decoded value of a query parameter, or null when the URL has none. */
    public static String getParam(String url, String name) {
        if (TextUtils.isEmpty(url)) return null;
        try {
            // Percent escapes are decoded, so "?a=b%20c" gives "b c" for "a"; an opaque URI such
            // as "mailto:x" throws here and ends up as null.
            return Uri.parse(url).getQueryParameter(name);
        } catch (Exception e) {
            Logger.e(e.toString());
            return null;
        }
    }

    /**
     * Whether a failing URL may turn the page into the error page: web pages only, and not the
     * favicon that the WebView asks for on its own.
     */
    public static boolean isCheckedUrl(String url) {
        if (!isValidUrl(url)) return false;
        String path = Uri.parse(url).getPath();
        return path == null || !path.endsWith("/favicon.ico");
    }
}
