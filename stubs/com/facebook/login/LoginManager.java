/*
 * Stand-in for the Facebook SDK (com.facebook: core, login, share, app events), which no registry here
 * serves: only the members that the tree calls. The Facebook screens behind it are StandInFacebook.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.StandInFacebook;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static final long SIXTY_DAYS = 60L * 24 * 3600 * 1000;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** A login token for the stand-in user, with email when the login asked for it. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        StandInFacebook.callbacks(callbackManager).register(StandInFacebook.LOGIN, callback, data -> {
            String userId = StandInFacebook.userId(data);
            ArrayList<String> permissions = data.getStringArrayListExtra("permissions");
            AccessToken token = new AccessToken("fbtoken." + userId, userId,
                    permissions != null && permissions.contains("email"), System.currentTimeMillis() + SIXTY_DAYS);
            AccessToken.setCurrentAccessToken(token);
            return new LoginResult(token);
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        StandInFacebook.open(activity, StandInFacebook.LOGIN, new Intent("com.facebook.standin.LOGIN")
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
