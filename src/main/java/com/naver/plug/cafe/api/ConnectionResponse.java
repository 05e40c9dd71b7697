/*
 * Response holders named as the result classes of the cafe's connection request and the photo
 * upload. The video server list sits three levels deep, in optional.apis.video, and each
 * VideoApi's host is the one the chunked video upload later sends to. The private constructor
 * keeps the outer class a namespace only.
 */
package com.naver.plug.cafe.api;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;

import java.util.List;

/**
 * Results of the cafe's connection (the upload servers it offers) and of a photo upload.
 */
public class ConnectionResponse {

    private ConnectionResponse() {
    }

    /** Hears a cafe response or its error. */
    public interface ResponseListener {
        /**
         * ArticleDetailRequest forwards both arguments unchanged from its request's onFinally.
         */
        void onResponse(Response response, PlugError error);
    }

    /** The cafe's connection: optional.apis.video lists the video upload servers. */
    public static class ConnectionData extends Response {
        public int cafeId;
        public Optional optional;

        public static class Optional {
            public Apis apis;
        }

        public static class Apis {
            public List<VideoApi> video;
        }
    }

    /** One video upload server. */
    public static class VideoApi {
        public String name;
        public String host;
    }

    /** An uploaded photo: its URL and size. */
    public static class PhotoUploadResponse extends Response {
        public String url;
        public int width;
        public int height;
    }
}
