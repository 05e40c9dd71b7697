/*
 * Converts between language-code strings and Locale objects, and makes a context whose resources
 * read in a chosen locale.
 */
package com.renlano.global.base.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

public class LocaleUtils {

    /**
     * @param code a language code such as "en", "zh_CN" or "zh-TW"
     */
    public static Locale parseLocale(String code) {
        // Splits on _ or -, so "zh-TW" and "zh_TW" both give Locale("zh", "TW"), and "en" gives
        // Locale("en"); any third part is ignored.
        String[] parts = code.trim().split("[_-]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /**
     * @return the language, with "_" and the country when the locale has one, e.g. "zh_CN"
     */
    public static String toLanguageCode(Locale locale) {
        // Always joins with _, so parseLocale("zh-TW") turned back into a code gives "zh_TW".
        return TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage()
                : locale.getLanguage() + "_" + locale.getCountry();
    }

    /**
     * @return a context whose resources read in the locale
     */
    public static Context updateLocale(Context context, Locale locale) {
        // Works on a copy of the current configuration, so the original context's resources keep
        // their old locale; callers must use the returned context.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
