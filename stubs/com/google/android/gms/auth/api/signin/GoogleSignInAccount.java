/*
 * Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignInAccount): the signed-in stand-in
 * user.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String mId;
    private final String mIdToken;
    private final String mName;
    private final String mEmail;
    private final boolean mGames;

    GoogleSignInAccount(String id, String idToken, String name, String email, boolean games) {
        mId = id;
        mIdToken = idToken;
        mName = name;
        mEmail = email;
        mGames = games;
    }

    public String getId() {
        return mId;
    }

    public String getIdToken() {
        return mIdToken;
    }

    public String getDisplayName() {
        return mName;
    }

    public String getEmail() {
        return mEmail;
    }

    /** Stand-in only: whether the account signed in with the games options. */
    public boolean isGamesSignIn() {
        return mGames;
    }

    public Uri getPhotoUrl() {
        // The real account gives the profile photo's URL or null; this stub always builds a
        // loopback address from the id.
        return Uri.parse("http://127.0.0.1/avatar/" + mId + ".png");
    }
}
