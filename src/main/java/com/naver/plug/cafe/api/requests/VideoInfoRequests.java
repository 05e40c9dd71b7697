/*
 * Builds a POST on the API host that records a play of a lounge video. Unlike the cafe requests,
 * its path holds no cafe id, only the video key. create returns null instead of a request when the
 * key is null or empty, so callers must check before executing.
 */
package com.naver.plug.cafe.api.requests;

import android.text.TextUtils;

import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestBuilder;

/**
 * Tells the API that a lounge video (by its video key) was played; null for a video without key.
 */
public class VideoInfoRequests {

    private VideoInfoRequests() {
    }

    public static Request<VideoInfo> create(String videoKey) {
        if (TextUtils.isEmpty(videoKey)) {
            return null;
        }
        return new RequestBuilder<VideoInfo>()
                .method(CafeApi.POST)
                .host(SdkConfig.getInstance().hosts.apiHost)
                .path("/cafe/videos/" + videoKey + "/info")
                .responseClass(VideoInfo.class)
                .toRequest();
    }

    public static class VideoInfo extends Response {
        public String videoKey;
        public int playCount;
    }
}
