/*
 * Describes a GET request for a video's playback URL on the configured VOD host. The response is
 * parsed into VideoUrl, and the request has a 10-second timeout.
 */
package com.naver.plug.moot.api.request.video;

import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestBuilder;
import com.naver.plug.moot.model.video.VideoUrl;

import java.util.HashMap;
import java.util.Map;

public class VideoRequestFactory {

    public static Request<VideoUrl> createVideoUrlRequest(String id, String key) {
        Map<String, String> params = new HashMap<>();
        // The video id goes into the path and key goes in as a query parameter. sid follows the
        // service the SDK runs as, and devt is a fixed value.
        params.put("key", key);
        params.put("sid", String.valueOf(getServiceId()));
        params.put("devt", "nmp_a");

        return new RequestBuilder<VideoUrl>()
                .method(com.android.volley.Request.Method.GET)
                .host(SdkConfig.getInstance().hosts.vodHost)
                .path("/vod/play/v2.0/" + id)
                .parameters(params)
                .responseClass(VideoUrl.class)
                .timeoutMs(10000)
                .toRequest();

    }

    private static int getServiceId() {
        // Picks one of two fixed ids based on SdkConfig.isSecondaryService.
        return SdkConfig.isSecondaryService() ? 22027 : 2027;
    }
}
