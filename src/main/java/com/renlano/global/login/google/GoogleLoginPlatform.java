/*
 * Signs in through the Google Sign-In library and reports the outcome to the LoginListener. The
 * inherited login runs isConfigured, then initSdk to build the client once, then startLogin, which
 * opens the sign-in screen with request code 10001. The host activity must forward its result to
 * onActivityResult, where each branch ends in one success, cancel or failure call. Context must be
 * an Activity for launching and signing out.
 */
package com.renlano.global.login.google;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.util.Logger;
import com.renlano.global.login.ThirdLoginInfo;
import com.renlano.global.login.platform.BaseLoginPlatform;

public class GoogleLoginPlatform extends BaseLoginPlatform {

    private GoogleSignInClient signInClient;

    private void handleSignInResult(@NonNull Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed, and the catch below uses its
            // status code to choose between cancel and failure.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if(account != null) {
                String googleId = account.getId();
                String googleToken = account.getIdToken();
                String googleName = account.getDisplayName();
                String googleEmail = account.getEmail();
                // A missing photo becomes an empty string rather than null.
                String googleAvatar = account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString();
                Logger.i("GoogleLoginPlatform---Google User Info: " +
                        "\ngoogleId: " + googleId +
                        "\ngoogleName: " + googleName +
                        "\ngoogleEmail: " + googleEmail +
                        "\ngoogleAvatar: " + googleAvatar);
                // The last argument is empty here, while the Google Play platform passes the
                // Google account id in that slot.
                ThirdLoginInfo loginInfo = ThirdLoginInfo.create(googleId, googleToken, googleName, googleEmail, googleAvatar, "");
                listener.onLoginSuccess(loginInfo);
            } else {
                Logger.w2("GoogleLoginPlatform---handleSignInResult:error  GoogleSignInAccount is null");
                listener.onLoginFail(new RuntimeException("GoogleSignInAccount is null"));
            }
        } catch (ApiException e) {
            Logger.e("GoogleLoginPlatform---", e);
            // A user backing out of the sign-in screen arrives as SIGN_IN_CANCELLED and is
            // reported as a cancel rather than a failure.
            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                listener.onLoginCancel();
            } else {
                listener.onLoginFail(e);
            }
        } catch (Exception e) {
            Logger.e("GoogleLoginPlatform---", e);
            listener.onLoginFail(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code belong to other callers and are ignored.
        if (requestCode == 10001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    @Override
    protected boolean isConfigured() {
        try {
            // Only checks that the lookup does not throw; an empty value passes here and is
            // rejected later in initSdk.
            ResourceUtil.getString(context, "google_web_client_id");
        } catch (Exception e) {
            Logger.w2("GoogleLoginPlatform---google_web_client_id is not config");
            return false;
        }
        return true;
    }

    @Override
    protected void initSdk() {
        // The client is built once per instance and reused by later logins.
        if(signInClient == null) {
            String googleWebClientId = ResourceUtil.getString(context, "google_web_client_id");
            Logger.i("GoogleLoginPlatform---google_web_client_id: " + googleWebClientId);
            if (googleWebClientId.length() == 0) {
                // This exception leaves login uncaught, so startLogin never runs.
                throw new IllegalArgumentException("google login parameter is null or empty.");
            }
            // requestIdToken with the web client id makes getIdToken return a token in the
            // signed-in account.
            GoogleSignInOptions signInOptions =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .requestIdToken(googleWebClientId)
                            .build();
            signInClient = GoogleSignIn.getClient(context, signInOptions);
        }
    }

    @Override
    protected void startLogin() {
        Intent intent = signInClient.getSignInIntent();
        ((Activity)context).startActivityForResult(intent, 10001);
    }

    @Override
    public void logout() {
        // Completion is only logged, whether or not the sign-out succeeded.
        signInClient.signOut().addOnCompleteListener((Activity) context, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Logger.i("GoogleLoginPlatform---Google Logout Success.");
            }
        });
    }

}
