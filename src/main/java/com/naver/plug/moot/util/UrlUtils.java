/*
 * Two string helpers for media URLs: one adds a resize type as a query parameter, and the other
 * gives a URL without a scheme the http scheme.
 */
package com.naver.plug.moot.util;

import android.text.TextUtils;

public class UrlUtils {

    /**
     * The URL of the image resized to {@code type} (a {@link MootAccount} size), asked for with the
     * "type" query parameter; an empty URL or type is returned as it is.
     */
    public static String getResizedUrl(String url, String type) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(type)) {
            return url;
        }
        // For example "a.jpg" with "w1280" gives "a.jpg?type=w1280", while "a.jpg?x=1" gives
        // "a.jpg?x=1&type=w1280".
        return url + (url.contains("?") ? "&" : "?") + "type=" + type;
    }

    /**
     * Gives a scheme-relative ("//host/..") or scheme-less URL the http scheme so that it can be loaded.
     */
    public static String toPlayableUrl(String url) {
        if (TextUtils.isEmpty(url) || url.contains("://")) {
            return url;
        }
        return url.startsWith("//") ? "http:" + url : "http://" + url;
    }
}
