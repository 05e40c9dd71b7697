/*
 * Holders of the cafe API's results, given to request builders as their response classes.
 * VideoPlayInfo answers VideoRequests.getVideo, and MenusResponse answers MediaRequests.menus,
 * which both the menu picker and the list screens use.
 */
package com.naver.plug.cafe.api;

import com.naver.plug.cafe.model.Menu;
import com.naver.plug.core.api.Response;

import java.util.List;

/**
 * Results of the cafe API.
 */
public class Responses {

    private Responses() {
    }

    /** A cafe video's play state: the play URL once its encoding is complete. */
    public static class VideoPlayInfo extends Response {
        public String vid;
        public boolean isEncodingComplete;
        public String playUrl;
    }

    /** The cafe's menus, and the names of its all-photos and all-videos lists. */
    public static class MenusResponse extends Response {
        public List<Menu> menus;
        public Metadata metadata;

        public static class Metadata {
            public String allPhotos;
            public String allVideos;
        }
    }
}
