/*
 * Lists one member's posts from the lounge's member posts path, either the ones they wrote or the
 * ones they commented on; both the title and the query's type follow the ProfileTab.Type given.
 * Each attach hands PostListFragmentView.load a per-page request factory and the empty-list
 * message.
 */
package com.naver.plug.ui.article.profile;

import android.content.Context;
import android.net.Uri;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.ui.profile.articles.ProfileTab;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.ui.article.PostListFragmentView;

import java.util.HashMap;
import java.util.Map;

/**
 * 회원의 글 목록입니다: 쓴 글 또는 댓글을 단 글(ProfileTab.Type). 글을 누르면 글 상세를 엽니다.
 */
public class ProfileArticlesTabFragmentView extends PostListFragmentView {

    private final ProfileTab.Type type;
    /**
     * Used as a path segment of the request URL, not as a query value.
     */
    private final String userKey;

    public static ProfileArticlesTabFragmentView newInstance(Context context, boolean isMyself, ProfileTab.Type type, String userKey) {
        return new ProfileArticlesTabFragmentView(context, type, userKey);
    }

    private ProfileArticlesTabFragmentView(Context context, ProfileTab.Type type, String userKey) {
        super(context, R.layout.plug_fragment_post_list);
        this.type = type;
        this.userKey = userKey;
        ((TextView) findViewById(R.id.post_list_title)).setText(type == ProfileTab.Type.ARTICLES
                ? R.string.plug_profile_articles_title : R.string.plug_profile_commented_title);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Map<String, String> params = new HashMap<>();
        // type.query is merged into every page's map, so each page asks for the same kind of
        // posts.
        params.put("type", type.query);
        load((page, listener, error) -> {
            page.putAll(params);
            return MootRequests.getBoardPosts("/lounges/" + SdkConfig.getLounge().getLoungeId()
                    + "/members/" + Uri.encode(userKey) + "/posts", page, listener, error);
        }, R.string.plug_profile_articles_empty);
    }
}
