/*
 * Holds an article id and, on execute, builds and sends a GET for that article under the cafe
 * path. It then hands the parsed ArticleDetail or the error to a
 * ConnectionResponse.ResponseListener. A new request is built on each execute, so one instance can
 * be executed again to load the same article.
 */
package com.naver.plug.cafe.api.requests.article.detail;

import android.content.Context;

import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.api.ConnectionResponse;
import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestBuilder;
import com.naver.plug.core.api.request.RequestListener;

import java.util.List;

/**
 * The request of one cafe article: its subject, writer, text and media.
 */
public class ArticleDetailRequest {
    private final int articleId;

    public ArticleDetailRequest(int articleId) {
        this.articleId = articleId;
    }

    public int getArticleId() {
        return articleId;
    }

    /** Sends the request; the listener hears the {@link ArticleDetail} or the error. */
    public void execute(Context context, final ConnectionResponse.ResponseListener listener) {
        // Uses Volley's GET and the host directly because CafeApi is package-private to another
        // package; the path has the same form CafeApi.cafe builds.
        new RequestBuilder<ArticleDetail>()
                .method(com.android.volley.Request.Method.GET)
                .host(SdkConfig.getInstance().hosts.apiHost)
                .path("/cafe/" + SdkConfig.getCommunityId() + "/articles/" + articleId)
                .responseClass(ArticleDetail.class)
                .toRequest()
                .execute(context, new RequestListener<ArticleDetail>() {
                    @Override
                    public void onFinally(ArticleDetail response, PlugError error) {
                        listener.onResponse(response, error);
                    }
                });
    }

    public static class ArticleDetail extends Response {
        public int articleId;
        public int menuId;
        public String subject;
        public String writer;
        public String content;
        public List<ArticleMedia> mediaList;
    }
}
