/*
 * Stand-in for the LINE SDK 5.x (com.linecorp.linesdk), which no registry here serves: only the members
 * that LineLoginPlatform calls.
 */
package com.linecorp.linesdk.api;

import android.content.Context;

public class LineApiClientBuilder {

    /**
     * The context and channel id are ignored, unlike the SDK, which rejects an empty channel id.
     */
    public LineApiClientBuilder(Context context, String channelId) {
    }

    public LineApiClient build() {
        return new LineApiClient();
    }
}
