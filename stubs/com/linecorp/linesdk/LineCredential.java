/*
 * Stand-in for the LINE SDK 5.x (com.linecorp.linesdk), which no registry here serves: only the members
 * that LineLoginPlatform calls.
 */
package com.linecorp.linesdk;

public class LineCredential {
    private final LineAccessToken mAccessToken;

    public LineCredential(LineAccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public LineAccessToken getAccessToken() {
        return mAccessToken;
    }
}
