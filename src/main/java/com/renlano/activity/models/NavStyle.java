/*
 * Parses the style JSON once in the constructor and answers each key on demand. When parsing fails
 * the root is null, every colour and icon getter returns null and every visibility getter returns
 * "1", so a broken style leaves all parts shown. Visibility comes back as the page's text, not as
 * a boolean.
 */
package com.renlano.activity.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The nav bar's style, decoded from a page URL's barStyle param. Keys: barState, backState,
 * forwardState, refreshState, browserState, closeState ("1" shows, "0" hides; a missing state
 * shows), position (top, bottom, left, right), background, progressColor, webBackground (colours
 * such as "#RRGGBB"), navImage, backImage, forwardImage, refreshImage, browserImage, closeImage
 * (icon URLs). A missing key other than a state gives null.
 */
public class NavStyle {

    private final JSONObject mRoot;

    public NavStyle(String json) {
        JSONObject root = null;
        try {
            root = new JSONObject(json);
        } catch (JSONException e) {
            // not a style: getRoot() stays null
        }
        mRoot = root;
    }

    /**
     * Null when the text was not a JSON object, which lets callers tell a style from none.
     */
    public JSONObject getRoot() {
        return mRoot;
    }

    private String get(String key) {
        // A missing key and a JSON null both give null; numbers come back as text, so "barState":
        // 0 reads as "0".
        return mRoot == null || mRoot.isNull(key) ? null : mRoot.optString(key);
    }

    private String state(String key) {
        String value = get(key);
        // Only absence defaults: {} gives "1", {"closeState":"0"} gives "0", and any other text
        // such as "2" passes through unchanged for the caller to judge.
        return value == null ? "1" : value;
    }

    public String getPosition() {
        return get("position");
    }

    public String getBackground() {
        return get("background");
    }

    public String getNavImage() {
        return get("navImage");
    }

    public String getBackImage() {
        return get("backImage");
    }

    public String getForwardImage() {
        return get("forwardImage");
    }

    public String getRefreshImage() {
        return get("refreshImage");
    }

    public String getBrowserImage() {
        return get("browserImage");
    }

    public String getCloseImage() {
        return get("closeImage");
    }

    public String isBarVisible() {
        return state("barState");
    }

    public String isRefreshVisible() {
        return state("refreshState");
    }

    public String isBrowserVisible() {
        return state("browserState");
    }

    public String isBackVisible() {
        return state("backState");
    }

    public String isForwardVisible() {
        return state("forwardState");
    }

    public String isCloseVisible() {
        return state("closeState");
    }

    public String getProgressColor() {
        return get("progressColor");
    }

    public String getWebBackground() {
        return get("webBackground");
    }

    @Override
    public String toString() {
        // Prints "null" when the JSON didn't parse.
        return String.valueOf(mRoot);
    }
}
