/*
 * Stand-in for the VK SDK 2.x (com.vk.api.sdk), which no registry here serves: only the members that
 * VKLoginPlatform calls. login opens a sign-in screen whose answer (the intent it was opened with, or
 * RESULT_CANCELED) comes back through onActivityResult; the user is derived from the app id, and a test
 * sets cancel or failure through StandInSignIn. execute answers users.get from the ids asked.
 */
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.requests.VKRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;

import stub.signin.StandInSignIn;

public final class VK {
    private static final int RC_AUTH = 282;
    private static int sAppId;
    private static VKAccessToken sToken;

    private VK() {
    }

    /** Reads the app id from the integer resource com_vk_sdk_AppId, as the SDK does. */
    public static void initialize(Context context) {
        sAppId = context.getResources().getInteger(context.getResources()
                .getIdentifier("com_vk_sdk_AppId", "integer", context.getPackageName()));
    }

    public static void login(Activity activity, Collection<VKScope> scopes) {
        int userId = StandInSignIn.userId("vk" + sAppId);
        activity.startActivityForResult(new Intent("com.vk.api.sdk.AUTH")
                .putExtra("outcome", StandInSignIn.take().name())
                .putExtra("user_id", userId)
                .putExtra("access_token", "vk1.a." + userId)
                .putExtra("email", scopes.contains(VKScope.EMAIL) ? "id" + userId + "@vk.invalid" : null), RC_AUTH);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != RC_AUTH) {
            return false;
        }
        String outcome = data == null || resultCode != Activity.RESULT_OK ? "CANCEL" : data.getStringExtra("outcome");
        if ("SUCCESS".equals(outcome)) {
            sToken = new VKAccessToken(data.getIntExtra("user_id", 0), data.getStringExtra("access_token"),
                    data.getStringExtra("email"));
            callback.onLogin(sToken);
        } else {
            // 1: the user cancelled
            callback.onLoginFailed("CANCEL".equals(outcome) ? 1 : 2);
        }
        return true;
    }

    public static boolean isLoggedIn() {
        return sToken != null;
    }

    public static void logout() {
        sToken = null;
    }

    /**
     * This stub answers at once on the caller's thread, unlike the VK SDK, which runs the request
     * on a background thread and calls back on the main thread.
     */
    public static <T> void execute(VKRequest<T> request, VKApiCallback<T> callback) {
        T result;
        try {
            if (!"users.get".equals(request.getMethod())) {
                throw new IllegalArgumentException("no such method: " + request.getMethod());
            }
            String id = request.getParams().get("user_ids");
            JSONObject user = new JSONObject().put("id", Integer.parseInt(id))
                    .put("first_name", "User").put("last_name", "VK" + id);
            if (String.valueOf(request.getParams().get("fields")).contains("photo_200")) {
                user.put("photo_200", "https://vk.invalid/" + id + "_200.jpg");
            }
            result = request.parse(new JSONObject().put("response", new JSONArray().put(user)));
        } catch (Exception e) {
            callback.fail(e);
            return;
        }
        callback.success(result);
    }
}
