/*
 * Lists the lounge's popular posts: on each attach it hands PostListFragmentView.load a per-page
 * request factory and the message shown for an empty list.
 */
package com.naver.plug.ui.article.popular;

import android.content.Context;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.ui.article.PostListFragmentView;

import java.util.HashMap;
import java.util.Map;

/**
 * 라운지의 인기글 목록입니다. 글을 누르면 글 상세를 엽니다.
 */
public class PopularArticlesFragmentView extends PostListFragmentView {

    public static PopularArticlesFragmentView newInstance(Context context) {
        return new PopularArticlesFragmentView(context);
    }

    private PopularArticlesFragmentView(Context context) {
        super(context, R.layout.plug_fragment_post_list);
        ((TextView) findViewById(R.id.post_list_title)).setText(R.string.plug_popular_articles);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Merged into each page's query map, so every page request asks for the popular sort along
        // with whatever the page map already carries.
        Map<String, String> params = new HashMap<>();
        params.put("sort", "popular");
        load((page, listener, error) -> {
            page.putAll(params);
            // The path is rebuilt for each page from the lounge SdkConfig holds at that moment.
            return MootRequests.getBoardPosts("/lounges/" + SdkConfig.getLounge().getLoungeId() + "/posts",
                    page, listener, error);
        }, R.string.plug_popular_articles_empty);
    }
}
