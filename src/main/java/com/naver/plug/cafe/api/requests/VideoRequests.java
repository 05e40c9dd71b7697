/*
 * Builds the GET for a cafe video's play info, with the vid placed in the path as given.
 */
package com.naver.plug.cafe.api.requests;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.core.api.request.Request;

/**
 * A cafe video's play state and play URL.
 */
public class VideoRequests {

    private VideoRequests() {
    }

    public static Request<Responses.VideoPlayInfo> getVideo(String vid) {
        return CafeApi.cafe(CafeApi.GET, "/videos/" + vid + "/play", Responses.VideoPlayInfo.class).toRequest();
    }
}
