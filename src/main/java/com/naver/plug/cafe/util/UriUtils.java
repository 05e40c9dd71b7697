/*
 * Turns optional strings into Uri values.
 */
package com.naver.plug.cafe.util;

import android.net.Uri;

public class UriUtils {

    /** Null for a null or empty string, so a missing URL never becomes an empty Uri. */
    public static Uri parse(String uri) {
        return StringUtils.isNotEmpty(uri) ? Uri.parse(uri) : null;
    }
}
