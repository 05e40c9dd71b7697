/*
 * Wraps the parsed JSON of one bridge call and reads each field on demand through get, so no
 * getter ever returns null. fromJson throws JSONException on text that isn't a JSON object, and
 * the caller must handle that before any getter is used.
 */
package com.renlano.activity.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bridge call from the page, read from its JSON: {"funcname": ..., "callback": name of the page's
 * function that gets the answer, "url": upload URL,
 * "fileName": form field of the image, "imagePath", "width", "height", "quality", "params": JSON
 * object of form fields, "signatureName", "appId", "clientDataFlag"}. Every value is kept as text.
 */
public class JsRequest {

    private final JSONObject mJson;

    private JsRequest(JSONObject json) {
        mJson = json;
    }

    public static JsRequest fromJson(String json) throws JSONException {
        return new JsRequest(new JSONObject(json));
    }

    private String get(String key) {
        // A missing key or a JSON null gives an empty string; other values become text, so
        // "width": 300 gives "300" and a nested params object gives its JSON text.
        return mJson.isNull(key) ? "" : mJson.optString(key);
    }

    public String getFuncname() {
        return get("funcname");
    }

    public String getCallback() {
        return get("callback");
    }

    public String getUrl() {
        return get("url");
    }

    public String getFileName() {
        return get("fileName");
    }

    public String getImagePath() {
        return get("imagePath");
    }

    public String getWidth() {
        return get("width");
    }

    public String getHeight() {
        return get("height");
    }

    public String getQuality() {
        return get("quality");
    }

    public String getParams() {
        return get("params");
    }

    public String getSignatureName() {
        return get("signatureName");
    }

    public String getAppId() {
        return get("appId");
    }

    public String getClientDataFlag() {
        return get("clientDataFlag");
    }
}
