/*
 * Holds one analytics reporter for the whole process. initAppInfo stores the config and passes the
 * device udid to the optional listener. Every event then reads that config once and posts a JSON
 * record in the background. onRestart and uploadNetError both go through uploadEvent, which drops
 * the event while no config is set. The config field is volatile and is read into a local, so each
 * event is built from one config even if initAppInfo runs again in the meantime.
 */
package com.renlano.dfga.sdk;

import android.content.Context;
import android.util.Log;

import com.renlano.framework.base.device.DeviceUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * DFGA analytics: keeps the app's settings from initAppInfo and posts each event, as JSON, to
 * the client log domain. Events reported before initAppInfo are dropped.
 */
public class DfgaPlatform {
    private static final String TAG = "DfgaPlatform";
    private static final DfgaPlatform INSTANCE = new DfgaPlatform();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * One client is shared by every event, so all uploads use the same OkHttp connection pool and
     * dispatcher threads.
     */
    private final OkHttpClient mClient = new OkHttpClient();
    private volatile DfgaConfig mConfig;

    private DfgaPlatform() {
    }

    public static DfgaPlatform getInstance() {
        return INSTANCE;
    }

    public void initAppInfo(Context context, DfgaConfig config) {
        // The config is stored before the listener runs, so an event the listener reports straight
        // away already finds it.
        mConfig = config;
        if (config.debugMode) {
            Log.i(TAG, "initAppInfo appId=" + config.appId + " domain=" + config.clientLogDomain);
        }
        if (config.miitSDKListener != null) {
            // The udid is adId if it is non-empty, else afId if that is non-empty, else the
            // install UUID that DeviceUtils keeps.
            config.miitSDKListener.onMiitSDKFinishValidation(DeviceUtils.getDfgaUdid(context, config.adId, config.afId));
        }
    }

    /**
     * A new session of the app: the "restart" event under the configured task.
     */
    public void onRestart(Context context) {
        DfgaConfig config = mConfig;
        // The 0 only fills the argument, because uploadEvent drops the event anyway while no
        // config is set.
        uploadEvent(context, config == null ? 0 : config.taskId, "restart", new HashMap<>());
    }

    /**
     * A failed request, sent as the "netError" event with the request's url, code, message and
     * network library.
     */
    public void uploadNetError(Context context, int taskId, String url, String code, String msg, String lib,
                               String libVersion, Map<String, String> params) {
        // The caller's map is copied, so adding the fixed keys leaves it unchanged; the fixed keys
        // override any caller entries with the same names.
        Map<String, String> map = new HashMap<>(params);
        map.put("url", url);
        map.put("code", code);
        map.put("msg", msg);
        map.put("lib", lib);
        map.put("libVersion", libVersion);
        uploadEvent(context, taskId, "netError", map);
    }

    public void uploadEvent(Context context, int taskId, String eventName, Map<String, String> params) {
        // The config is read once, so every field of this event comes from the same config.
        DfgaConfig config = mConfig;
        if (config == null) {
            Log.w(TAG, "not initialized, event dropped: " + eventName);
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("taskId", taskId);
            body.put("appId", config.appId);
            body.put("channelId", config.channelId);
            body.put("mediaId", config.mediaId);
            body.put("appVersion", config.appVersion);
            body.put("adId", config.adId);
            body.put("afId", config.afId);
            body.put("oneAppId", config.oneAppId);
            body.put("platform", config.platform);
            body.put("taskVersion", config.taskVersion);
            body.put("accessType", config.accessType);
            body.put("package", context.getPackageName());
            body.put("event", eventName);
            body.put("time", System.currentTimeMillis());
            // Caller parameters are nested under "params" as their own JSON object, so they cannot
            // overwrite the fixed top-level keys.
            body.put("params", new JSONObject(params));
        } catch (Exception e) {
            // If building the body fails, the event is dropped after a log line, so a partial
            // record is never sent.
            Log.e(TAG, "event " + eventName + ": " + e.getMessage());
            return;
        }
        // The URL is clientLogDomain exactly as configured, followed by "/dfga/event".
        Request request = new Request.Builder()
                .url(config.clientLogDomain + "/dfga/event")
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        // The upload is asynchronous and its callbacks run on an OkHttp thread; the caller is
        // never told whether it succeeded.
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "upload " + eventName + " failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The response is only closed, which releases its connection; the status and body
                // are not checked.
                response.close();
            }
        });
    }
}
