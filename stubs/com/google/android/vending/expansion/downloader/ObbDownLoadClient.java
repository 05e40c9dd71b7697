/*
 * Stand-in for the game SDK's modified copy of Google's expansion downloader (no artifact): asks Google Play's
 * licensing server for the app's expansion files. The server is the setting obb_server_url (the stand-in
 * server's /obb/files); the answer reaches the listener on the main thread, the HTTP status or -1 on failure.
 */
package com.google.android.vending.expansion.downloader;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ObbDownLoadClient {

    public void getObbFileInfo(Activity activity, String key, String deviceId, final IDownLoadListener listener) {
        int id = activity.getResources().getIdentifier("obb_server_url", "string", activity.getPackageName());
        final String url = Uri.parse(activity.getString(id) + "/obb/files").buildUpon()
                .appendQueryParameter("package", activity.getPackageName())
                .appendQueryParameter("deviceId", deviceId).build().toString();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int code = -1;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                code = connection.getResponseCode();
                if (code == 200) {
                    JSONArray files = new JSONObject(read(connection.getInputStream())).getJSONArray("files");
                    List<ObbFileInfo> list = new ArrayList<>();
                    for (int i = 0; i < files.length(); i++) {
                        JSONObject file = files.getJSONObject(i);
                        list.add(new ObbFileInfo(file.getString("fileName"), file.getLong("fileSize"), file.optString("fileUrl")));
                    }
                    main.post(() -> listener.success(list));
                    return;
                }
            } catch (Exception e) {
                code = -1;
            }
            final int failure = code;
            main.post(() -> listener.failed(failure));
        }).start();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
