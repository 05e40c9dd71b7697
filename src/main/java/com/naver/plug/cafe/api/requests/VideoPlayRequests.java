/*
 * Builds the cafe's play POST for a video id through CafeApi, and the answer holds the vid and a
 * play count. For a null or empty id, create returns null, which callers must check before
 * executing.
 */
package com.naver.plug.cafe.api.requests;

import android.text.TextUtils;

import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;

/**
 * Tells the cafe that one of its videos was played; null for a video without id.
 */
public class VideoPlayRequests {

    private VideoPlayRequests() {
    }

    public static Request<Result> create(String vid) {
        if (TextUtils.isEmpty(vid)) {
            return null;
        }
        return CafeApi.cafe(CafeApi.POST, "/videos/" + vid + "/plays", Result.class).toRequest();
    }

    public static class Result extends Response {
        public String vid;
        public int playCount;
    }
}
