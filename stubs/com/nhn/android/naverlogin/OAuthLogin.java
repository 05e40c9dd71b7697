/*
 * Stand-in for the Naver login SDK 4.x (com.nhn.android.naverlogin), which no registry here serves: only
 * the members that NaverLoginPlatform calls. The sign-in screen answers the handler on the main thread
 * for the user of the client id (a test sets cancel or failure through StandInSignIn); requestApi GETs
 * the url given with the token, as the SDK does.
 */
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.nhn.android.naverlogin.data.OAuthLoginState;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import stub.signin.StandInSignIn;

public class OAuthLogin {
    private static final OAuthLogin INSTANCE = new OAuthLogin();
    private String mClientId;
    private String mAccessToken;
    private OAuthErrorCode mLastError = OAuthErrorCode.NONE;

    public static OAuthLogin getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
        mClientId = clientId;
    }

    public OAuthLoginState getState(Context context) {
        return mClientId == null ? OAuthLoginState.NEED_INIT
                : mAccessToken == null ? OAuthLoginState.NEED_LOGIN : OAuthLoginState.OK;
    }

    /**
     * No activity is started here, unlike the SDK, which opens the Naver app or a web login. The
     * outcome is settled during this call, and only the handler call is posted to the main thread.
     */
    public void startOauthLoginActivity(Activity activity, final OAuthLoginHandler handler) {
        StandInSignIn.Outcome outcome = StandInSignIn.take();
        mLastError = outcome == StandInSignIn.Outcome.SUCCESS ? OAuthErrorCode.NONE
                : outcome == StandInSignIn.Outcome.CANCEL ? OAuthErrorCode.CLIENT_USER_CANCEL : OAuthErrorCode.SERVER_ERROR_ACCESS_DENIED;
        mAccessToken = mLastError == OAuthErrorCode.NONE ? "naver." + StandInSignIn.userId("naver" + mClientId) : null;
        final boolean success = mAccessToken != null;
        new Handler(Looper.getMainLooper()).post(() -> handler.run(success));
    }

    public String getAccessToken(Context context) {
        return mAccessToken;
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return mLastError;
    }

    public String getLastErrorDesc(Context context) {
        return mLastError.getDesc();
    }

    public void logout(Context context) {
        mAccessToken = null;
    }

    /** Blocks; the body of the answer (of an error status too), or null when the request fails. */
    public String requestApi(Context context, String accessToken, String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } catch (IOException e) {
            return null;
        }
    }
}
