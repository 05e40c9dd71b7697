/*
 * Null-safe emptiness check for strings.
 */
package com.naver.plug.cafe.util;

public class StringUtils {

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
