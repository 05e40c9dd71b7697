/*
 * Stand-in for the LINE SDK 5.x (com.linecorp.linesdk), which no registry here serves: only the members
 * that LineLoginPlatform calls.
 */
package com.linecorp.linesdk;

public class LineAccessToken {
    private final String mTokenString;

    public LineAccessToken(String tokenString) {
        mTokenString = tokenString;
    }

    public String getTokenString() {
        return mTokenString;
    }
}
