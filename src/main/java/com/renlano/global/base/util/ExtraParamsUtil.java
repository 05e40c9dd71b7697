/*
 * Prepares game and SDK values for URLs, headers and JSON. encode turns text into URL-safe Base64,
 * appendParams adds the common query parameters from resources and preferences, and parseJson
 * turns a string into a Gson JsonObject.
 */
package com.renlano.global.base.util;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renlano.global.base.AppContext;
import com.renlano.global.base.resource.ResourceUtil;

import java.nio.charset.StandardCharsets;

/**
 * The extra parameters that go with pages, headers and pay payloads.
 */
public class ExtraParamsUtil {

    /**
     * @return the text as URL-safe Base64 (UTF-8, no padding or line breaks)
     */
    public static String encode(String text) {
        // URL_SAFE writes - and _ instead of + and /, and NO_PADDING drops the trailing =, so "ab"
        // gives YWI, not YWI=; a decoder must accept missing padding.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * A header value takes ASCII only, so the JSON goes encoded.
     */
    public static String encodeHeader(String json) {
        return encode(json);
    }

    /**
     * Appends the common parameters: the game's appId and the SDK's current language.
     */
    public static String appendParams(String url) {
        Context context = AppContext.getContext();
        // Existing query parameters are kept, and appendQueryParameter percent-encodes the values.
        // A language that was never stored reads as an empty string, giving lang= with no value.
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("appId", ResourceUtil.getString(context, "appId"))
                .appendQueryParameter("lang", PreferenceUtil.getString(context, "preference_param_current_language"))
                .build().toString();
    }

    /**
     * @return the game's extra params as a JSON object, kept as an object when a bean holding it
     * is turned into JSON
     */
    public static JsonObject parseJson(String json) {
        // Gson throws JsonSyntaxException for malformed text, and IllegalStateException when the
        // JSON is valid but not an object, such as an array.
        return JsonParser.parseString(json).getAsJsonObject();
    }
}
