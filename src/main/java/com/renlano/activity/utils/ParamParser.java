/*
 * Turns a page's JSON params into a string map of form fields.
 */
package com.renlano.activity.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public class ParamParser {

    /** The entries of a JSON object as text; empty for empty or bad input. */
    public static HashMap<String, String> parseToMap(String json) {
        HashMap<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(json)) return map;
        try {
            // Bad JSON fails here, before any entry goes in, so the map is never partial.
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values become text, so {"n": 1} maps "n" to "1".
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            Logger.e("params are no JSON object: " + e.getMessage());
        }
        return map;
    }
}
