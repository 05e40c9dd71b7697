/*
 * Stand-in for the LINE SDK 5.x (com.linecorp.linesdk), which no registry here serves: only the members
 * that LineLoginPlatform calls.
 */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.LineProfile;

public class LineLoginResult {
    private final LineApiResponseCode mResponseCode;
    private final LineProfile mLineProfile;
    private final LineCredential mLineCredential;
    private final LineIdToken mLineIdToken;
    private final LineApiError mErrorData;

    LineLoginResult(LineApiResponseCode responseCode, LineProfile profile, LineCredential credential,
                    LineIdToken idToken, LineApiError errorData) {
        mResponseCode = responseCode;
        mLineProfile = profile;
        mLineCredential = credential;
        mLineIdToken = idToken;
        mErrorData = errorData;
    }

    public LineApiResponseCode getResponseCode() {
        return mResponseCode;
    }

    public LineProfile getLineProfile() {
        return mLineProfile;
    }

    public LineCredential getLineCredential() {
        return mLineCredential;
    }

    public LineIdToken getLineIdToken() {
        return mLineIdToken;
    }

    public LineApiError getErrorData() {
        return mErrorData;
    }
}
