/*
 * Turns Base64 text taken from a page URL back into a UTF-8 string.
 */
package com.renlano.activity.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Utils {

    /**
     * Decodes Base64 text taken from a URL query: a '+' that the query decoding turned into a
     * space is put back, and line breaks are dropped. Throws IllegalArgumentException on bad input.
     */
    public static String decode(String text) {
        // For example "ab c" becomes "ab+c" before it is decoded.
        String clean = text.replace(' ', '+').replaceAll("[\\r\\n\\t]", "");
        return new String(Base64.decode(clean, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
