/*
 * Builds the cafe article requests. Both are POSTs to the community's articles path on the API
 * host, made through the shared articles helper that sets the method, host, path and response
 * type.
 */
package com.naver.plug.ui.article.write.board;

import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.core.PlugCore;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestBuilder;

import java.io.File;

/**
 * Writes an article, with its uploaded videos and the signed-in member as its writer, to the cafe's menu, and adds
 * an image to it.
 */
final class CafeArticleRequests {
    /**
     * Volley's POST method constant, used for both requests.
     */
    private static final int POST = com.android.volley.Request.Method.POST;
    /**
     * One minute, applied only to the image upload.
     */
    private static final int UPLOAD_TIMEOUT_MS = 60000;

    private CafeArticleRequests() {
    }

    /** videos: the ids of the uploaded videos, comma-separated. */
    static Request<SavedArticle> create(int menuId, String subject, String content, String videos) {
        RequestBuilder<SavedArticle> builder = articles("", SavedArticle.class)
                .parameter("menuId", menuId)
                .parameter("subject", subject)
                .parameter("content", content)
                .parameter("videos", videos);
        // The writer's nickname is sent only when a member is signed in; otherwise the parameter
        // is left out.
        if (SdkConfig.isLoggedIn()) {
            builder.parameter("writer", PlugCore.getNickname());
        }
        return builder.toRequest();
    }

    static Request<SavedArticle> addPhoto(int articleId, File image) {
        // For article 42 this posts to /cafe/<community id>/articles/42/photos, with the image as
        // the photo file part.
        return articles("/" + articleId + "/photos", SavedArticle.class)
                .file("photo", image, 0, -1)
                .timeoutMs(UPLOAD_TIMEOUT_MS)
                .toRequest();
    }

    /**
     * path is appended after /articles, so an empty path targets the articles collection itself.
     */
    private static <T extends Response> RequestBuilder<T> articles(String path, Class<T> responseClass) {
        return new RequestBuilder<T>()
                .method(POST)
                .host(SdkConfig.getInstance().hosts.apiHost)
                .path("/cafe/" + SdkConfig.getCommunityId() + "/articles" + path)
                .responseClass(responseClass);
    }

    static class SavedArticle extends Response {
        /**
         * The id that the following image requests are sent to.
         */
        int articleId;
    }
}
