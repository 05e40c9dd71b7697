/*
 * Builds the cafe's media page requests and its menus request on top of CafeApi.cafe. images and
 * videos differ only in path and share one builder. Callers keep the last article and attachment
 * ids from each page's metadata and pass them back for the next page.
 */
package com.naver.plug.cafe.api.requests;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.response.CafeRequestResult;
import com.naver.plug.core.api.request.Request;

/**
 * The cafe's menus and its photos and videos, a page at a time: a page starts after the last article and
 * attachment of the page before (-1 for both asks for the first page).
 */
public class MediaRequests {

    private MediaRequests() {
    }

    public static Request<CafeRequestResult> images(int size, int lastArticleId, int lastAttachId) {
        return media("/media/images", size, lastArticleId, lastAttachId);
    }

    public static Request<CafeRequestResult> videos(int size, int lastArticleId, int lastAttachId) {
        return media("/media/videos", size, lastArticleId, lastAttachId);
    }

    /**
     * All three values are sent as parameters unchanged; nothing is checked here, so a size of 0
     * reaches the server as 0.
     */
    private static Request<CafeRequestResult> media(String path, int size, int lastArticleId, int lastAttachId) {
        return CafeApi.cafe(CafeApi.GET, path, CafeRequestResult.class)
                .parameter("size", size)
                .parameter("lastArticleId", lastArticleId)
                .parameter("lastAttachId", lastAttachId)
                .toRequest();
    }

    /** The cafe's menus, with the names of the all-photos and all-videos lists. */
    public static Request<Responses.MenusResponse> menus() {
        return CafeApi.cafe(CafeApi.GET, "/menus", Responses.MenusResponse.class).toRequest();
    }
}
