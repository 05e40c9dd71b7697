/*
 * Stand-in for the Facebook SDK (com.facebook: core, login, share, app events), which no registry here
 * serves: only the members that the tree calls. The Facebook screens behind it are StandInFacebook.
 */
package com.facebook;

public final class AccessToken {
    private static AccessToken sCurrent;

    private final String mToken;
    final String mUserId;
    final boolean mEmail;
    private final long mExpires;

    public AccessToken(String token, String userId, boolean email, long expires) {
        mToken = token;
        mUserId = userId;
        mEmail = email;
        mExpires = expires;
    }

    /** The token of the last login, until logOut. */
    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= mExpires;
    }

    public String getToken() {
        return mToken;
    }
}
