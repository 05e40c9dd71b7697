/*
 * Signs a user in with the LINE SDK and reports the profile, access token and email to the
 * listener. isConfigured only checks that the line_channel_id resource can be read. initSdk builds
 * a LineApiClient once from that id for logout, while startLogin builds its own login intent from
 * the same channel id and launches it under request code 10001. onActivityResult turns the SDK
 * result into exactly one listener call: success, cancel or failure.
 */
package com.renlano.global.login.line;

import android.app.Activity;
import android.content.Intent;

import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.util.Logger;
import com.renlano.global.login.ThirdLoginInfo;
import com.renlano.global.login.platform.BaseLoginPlatform;

import java.util.Arrays;

/**
 * Line登录平台
 */
public class LineLoginPlatform extends BaseLoginPlatform {


    /**
     * initSdk builds this at most once, and logout does nothing while it is null.
     */
    private LineApiClient apiClient;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Unlike the web-view platforms, any other request code is reported as a failure instead
        // of being ignored.
        if (requestCode != 10001) {
            Logger.w("----LineLoginPlatform----ERROR:Unsupported Request");
            listener.onLoginFail(new Exception("ERROR: Unsupported Request"));
            return;
        }
        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);

        switch (result.getResponseCode()) {

            case SUCCESS:
                LineProfile profile = result.getLineProfile();
                // Both the profile and the credential are needed, since the token comes from the
                // credential; if either one is missing, the login fails.
                if (profile == null || result.getLineCredential() == null) {
                    listener.onLoginFail(new Exception("LineProfile is null"));
                    return;
                }
                String lineId = profile.getUserId();
                String lineToken = result.getLineCredential().getAccessToken().getTokenString();
                String lineName = profile.getDisplayName();
                // The email comes from the ID token, which is requested through the OpenID Connect
                // and email scopes. With no ID token an empty string is used, and the same holds
                // for a missing picture URL.
                String lineEmail = result.getLineIdToken() == null ? "" : result.getLineIdToken().getEmail();
                String lineAvatar = profile.getPictureUrl() == null ? "" : profile.getPictureUrl().toString();
                Logger.info("----LineLoginPlatform----Line User Info: \n"
                        + "lineId: " + lineId + "\n"
                        + "lineName: " + lineName + "\n"
                        + "lineEmail: " + lineEmail + "\n"
                        + "lineAvatar: " + lineAvatar);

                // The sixth argument is always an empty string for this platform.
                ThirdLoginInfo dataInfo = ThirdLoginInfo.create(lineId, lineToken, lineName, lineEmail, lineAvatar, "");
                listener.onLoginSuccess(dataInfo);
                break;

            case CANCEL:
                // User canceled
                Logger.w("----LineLoginPlatform----LINE Login Canceled by user!!");
                listener.onLoginCancel();
                break;

            // Every response code other than SUCCESS and CANCEL lands here, with the SDK's error
            // data as the message.
            default:
                Logger.w("----LineLoginPlatform----Login FAILED!" + result.getErrorData().toString());
                listener.onLoginFail(new Exception(result.getErrorData().toString()));
        }
    }

    @Override
    protected boolean isConfigured() {
        try {
            ResourceUtil.getString(context, "line_channel_id");
        } catch (Exception e) {
            Logger.w("----LineLoginPlatform----line_channel_id is not config");
            return false;
        }
        return true;
    }

    @Override
    protected void initSdk() {
        // Repeated calls keep the first client instead of building another one.
        if (apiClient != null) {
            return;
        }
        apiClient = new LineApiClientBuilder(
                context.getApplicationContext(),
                ResourceUtil.getString(context, "line_channel_id")
        ).build();
    }

    @Override
    protected void startLogin() {
        //启动登陆入口
        Intent loginIntent = LineLoginApi.getLoginIntent(
                context,
                ResourceUtil.getString(context, "line_channel_id"),
                new LineAuthenticationParams.Builder()
                        .scopes(Arrays.asList(Scope.PROFILE, Scope.OPENID_CONNECT, Scope.OC_EMAIL))
                        .build()
        );
        Activity activity = (Activity) context;
        activity.startActivityForResult(loginIntent, 10001);
    }

    @Override
    public void logout() {
        if (apiClient != null) {
            apiClient.logout();
        }
    }
}
