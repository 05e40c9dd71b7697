/*
 * Stand-in for the LINE SDK 5.x (com.linecorp.linesdk), which no registry here serves: only the members
 * that LineLoginPlatform calls.
 */
package com.linecorp.linesdk;

import android.net.Uri;

public class LineProfile {
    private final String mUserId;
    private final String mDisplayName;
    private final Uri mPictureUrl;

    public LineProfile(String userId, String displayName, Uri pictureUrl) {
        mUserId = userId;
        mDisplayName = displayName;
        mPictureUrl = pictureUrl;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public Uri getPictureUrl() {
        return mPictureUrl;
    }
}
