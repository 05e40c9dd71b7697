/*
 * Builds a JSON description of the app and device: package, version, OS release, model, brand,
 * language tag and the given channel and media ids. One shared instance serves every caller, and
 * each call builds a fresh object, so nothing is kept between uploads.
 */
package com.renlano.activity.models;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.renlano.activity.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The client's description that an upload sends in its X-Client-Data header when the page asks
 * for it (clientDataFlag "1").
 */
public class ClientDataProvider {

    private static final ClientDataProvider INSTANCE = new ClientDataProvider();

    public static ClientDataProvider getInstance() {
        return INSTANCE;
    }

    public JSONObject buildClientData(Context context, String channelId, String mediaId) {
        JSONObject json = new JSONObject();
        try {
            json.put("packageName", context.getPackageName());
            // The version lookup has its own catch, so a failing package query drops only
            // versionName and versionCode while the device keys below still go in.
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                json.put("versionName", info.versionName);
                json.put("versionCode", info.versionCode);
            } catch (Exception e) {
                Logger.e(e.toString());
            }
            json.put("os", "android");
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("model", Build.MODEL);
            json.put("brand", Build.BRAND);
            json.put("language", Locale.getDefault().toLanguageTag());
            // putOpt skips a null value, so a null channelId or mediaId leaves its key out instead
            // of storing null.
            json.putOpt("channelId", channelId);
            json.putOpt("mediaId", mediaId);
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return json;
    }
}
