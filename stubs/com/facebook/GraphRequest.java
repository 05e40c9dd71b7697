/*
 * Stand-in for the Facebook SDK (com.facebook: core, login, share, app events), which no registry here
 * serves: only the members that the tree calls. The Facebook screens behind it are StandInFacebook.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/** The Graph "me" request, answered on the main thread from the token: the fields asked for. */
public class GraphRequest {
    private final AccessToken mToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        mToken = token;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> mCallback.onCompleted(me(), new GraphResponse()));
    }

    private JSONObject me() {
        if (mToken == null || mToken.isExpired()) {
            return null;
        }
        JSONObject me = new JSONObject();
        try {
            for (String field : String.valueOf(mParameters.getString("fields", "id,name")).split(",")) {
                switch (field.trim()) {
                    case "id":
                        me.put("id", mToken.mUserId);
                        break;
                    case "name":
                        me.put("name", "Player " + mToken.mUserId);
                        break;
                    case "email":
                        if (mToken.mEmail) {
                            me.put("email", mToken.mUserId + "@facebook.standin.test");
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return me;
    }
}
