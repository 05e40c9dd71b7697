/*
 * Logs a user in through the Facebook SDK and passes the resulting profile to the inherited
 * listener. initSdk registers one callback on the LoginManager singleton through a
 * CallbackManager, which only fires if onActivityResult forwards results to it. startLogin either
 * reuses an unexpired cached token or opens the Facebook login with public_profile and email
 * permissions. Both paths end in requestUserInfo, which shows a loading dialog and fetches id,
 * name and email with a Graph "me" request. handleUserInfo then builds a ThirdLoginInfo with a
 * picture URL, while cancel and error outcomes go to onLoginCancel and onLoginFail.
 */
package com.renlano.global.login.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.renlano.global.base.util.DialogUtils;
import com.renlano.global.base.util.Logger;
import com.renlano.global.base.util.ThreadUtils;
import com.renlano.global.base.ui.view.LoadingDialog;
import com.renlano.global.login.ThirdLoginInfo;
import com.renlano.global.login.platform.BaseLoginPlatform;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Facebook login platform: resolves a Facebook access token (cached or fresh) and turns the Graph
 * "me" profile into a ThirdLoginInfo for listener.
 */
public class FacebookLoginPlatform extends BaseLoginPlatform {

    /**
     * Shown by requestUserInfo and dismissed either in its null-profile branch or in
     * handleUserInfo; each new request replaces the reference.
     */
    private LoadingDialog loadingDialog;

    /**
     * Created once in initSdk and null before that, so onActivityResult ignores any result that
     * arrives before initialization.
     */
    private CallbackManager callbackManager;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding, the callback registered in initSdk never receives the outcome
        // of the login activity.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean isConfigured() {
        return true;
    }

    @Override
    protected void initSdk() {
        // The null check keeps repeated initSdk calls from registering a second callback on the
        // shared LoginManager.
        if (callbackManager == null) {

            FacebookSdk.setExecutor(ThreadUtils.getExecutor());
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

                @Override
                public void onSuccess(LoginResult loginResult) {
                    Logger.info("FacebookLoginPlatform---facebook login onSuccess");
                    // A fresh login continues into the same profile fetch that a cached token
                    // uses.
                    requestUserInfo(loginResult.getAccessToken());
                }

                @Override
                public void onCancel() {
                    Logger.warn("FacebookLoginPlatform---facebook login onCancel.");
                    listener.onLoginCancel();
                }

                @Override
                public void onError(FacebookException error) {
                    Logger.warn("FacebookLoginPlatform---facebook login onError: " + error.toString());
                    listener.onLoginFail(error);
                }

            });
        }
    }

    @Override
    protected void startLogin() {
        // A cached, unexpired token skips the login screen entirely; an expired or absent token
        // falls through to a fresh login.
        AccessToken oldToken = AccessToken.getCurrentAccessToken();
        if (null != oldToken && !oldToken.isExpired()) {
            Logger.info("FacebookLoginPlatform---startLogin with cached accessToken");
            requestUserInfo(oldToken);
            return;
        }
        // The inherited context must be an Activity here, or the cast throws ClassCastException.
        LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList("public_profile", "email"));
    }

    @Override
    public void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * 通过FacebookSDK获取用户信息
     *
     * @param token token
     */
    private void requestUserInfo(AccessToken token) {
        // The dialog is opened before the asynchronous request, and both branches of onCompleted
        // close it again.
        loadingDialog = DialogUtils.showLoadingDialog(context);

        GraphRequest request = GraphRequest.newMeRequest(
                token, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A null object means no profile came back, so the dialog is closed and a
                        // failure with a fixed message is reported instead.
                        if (object != null) {
                            Logger.info("FacebookLoginPlatform---jsonObject: " + object.toString());
                            handleUserInfo(token, object);
                        } else {
                            DialogUtils.dismissLoadingDialog(loadingDialog);
                            listener.onLoginFail(new RuntimeException("getFBUserInfo jsonObject is null"));
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // These three fields are all that handleUserInfo reads from the bean.
        parameters.putString("fields", "id, name, email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * 处理用户信息
     *
     * @param token      token
     * @param jsonObject jsonObject
     */
    private void handleUserInfo(AccessToken token, JSONObject jsonObject) {
        Gson gson = new Gson();
        // The JSONObject is turned back into a string so that Gson can map it onto
        // FacebookUserInfoBean.
        FacebookUserInfoBean userInfoBean = gson.fromJson(jsonObject.toString(), FacebookUserInfoBean.class);
        String fbId = userInfoBean.getId();
        String fbToken = token.getToken();
        String fbName = userInfoBean.getName();
        String fbEmail = userInfoBean.getEmail();
        // The avatar stays empty if building the URL below throws.
        String fbAvatar = "";

        try {
            URL picUrl = new URL("https://graph.facebook.com/" + fbId + "/picture?width=200&height=150");
            fbAvatar = picUrl.toString();
        } catch (MalformedURLException e) {
            Logger.error("FacebookLoginPlatform---", e);
        } finally {
            // Because this runs in finally, success is still reported after a
            // MalformedURLException, just with an empty avatar.
            Logger.info("FacebookLoginPlatform---" +
                    "Facebook User Info: " +
                    "\nfbId: " + fbId +
                    "\nfbName: " + fbName +
                    "\nfbEmail: " + fbEmail +
                    "\nfbAvatar: " + fbAvatar);

            DialogUtils.dismissLoadingDialog(loadingDialog);
            ThirdLoginInfo loginInfo = ThirdLoginInfo.create(fbId, fbToken, fbName, fbEmail, fbAvatar, "");
            listener.onLoginSuccess(loginInfo);
        }
    }

}
