/*
 * Values are taken when a Header is built, so each getHeaderJson call reflects the current default
 * locale. Gson writes the five private fields as a JSON object keyed by field name.
 */
package com.renlano.global.core.bean;

import android.os.Build;

import com.google.gson.Gson;

import java.util.Locale;

/**
 * The device facts sent to web pages in the X-Client-Data header.
 */
public class Header {
    private final String os = "android";
    private final String osVersion = Build.VERSION.RELEASE;
    private final String model = Build.MODEL;
    private final String brand = Build.BRAND;
    private final String language = Locale.getDefault().toLanguageTag();

    public static String getHeaderJson() {
        return new Gson().toJson(new Header());
    }
}
