/*
 * Stand-in for the Facebook SDK (com.facebook: core, login, share, app events), which no registry here
 * serves: only the members that the tree calls. The Facebook screens behind it are StandInFacebook.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken mAccessToken;

    public LoginResult(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }
}
