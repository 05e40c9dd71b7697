/*
 * Keeps one record of uid, roleId and serviceId as a single JSON string under one key of private
 * preferences. setUserInfo replaces the whole record each time, and getUserInfo parses it back,
 * giving null when nothing is stored or the text isn't valid JSON.
 */
package com.renlano.activity.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlano.activity.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's user and role that survey pages get in their URL (keys uid, roleId, serviceId),
 * kept in the app's preferences.
 */
public class GameUserInfoManager {

    private static final String PREFS = "activitysdk_game_user";
    private static final String KEY = "user_info";
    private static final GameUserInfoManager INSTANCE = new GameUserInfoManager();

    public static GameUserInfoManager getInstance() {
        return INSTANCE;
    }

    public void setUserInfo(Context context, String uid, String roleId, String serviceId) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("roleId", roleId);
            json.put("serviceId", serviceId);
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        // apply writes to disk in the background, but the new text is visible at once to a
        // following getUserInfo.
        prefs(context).edit().putString(KEY, json.toString()).apply();
    }

    /** Null when nothing is stored. */
    public JSONObject getUserInfo(Context context) {
        String text = prefs(context).getString(KEY, null);
        if (text == null) return null;
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            Logger.e(e.toString());
            return null;
        }
    }

    private SharedPreferences prefs(Context context) {
        // The application context means any Activity or Service reaches the same preferences file.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
