/*
 * Canonicalizes user or server URLs: trims them and adds an http scheme where none is present.
 */
package com.naver.plug.cafe.util;

public class UrlUtils {

    /** Trims the URL and gives a scheme-less one http:// ("cafe.example/1" becomes "http://cafe.example/1"). */
    public static String normalize(String url) {
        if (url == null) {
            return null;
        }
        String trimmed = url.trim();
        // A protocol-relative value gets only "http:", so the result has two slashes, not four.
        if (trimmed.startsWith("//")) {
            return "http:" + trimmed;
        }
        return trimmed.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*") ? trimmed : "http://" + trimmed;
    }
}
