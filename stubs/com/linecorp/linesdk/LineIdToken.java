/*
 * Stand-in for the LINE SDK 5.x (com.linecorp.linesdk), which no registry here serves: only the members
 * that LineLoginPlatform calls.
 */
package com.linecorp.linesdk;

public class LineIdToken {
    private final String mEmail;

    public LineIdToken(String email) {
        mEmail = email;
    }

    public String getEmail() {
        return mEmail;
    }
}
