package com.naver.plug.ui.article.profile;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.profile.articles.ProfileTab;
import com.naver.plug.cafe.ui.tabs.MediaTabs;
import com.naver.plug.moot.api.request.ApiRequest;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.ui.base.FragmentView;

import java.util.HashMap;
import java.util.Map;

/**
 * 회원의 글 목록입니다: 쓴 글 또는 댓글을 단 글(ProfileTab.Type). 글을 누르면 글 상세를 엽니다.
 */
public class ProfileArticlesTabFragmentView extends FragmentView {

    private final ProfileTab.Type type;
    private final String userKey;
    private final TextView messageView;
    private final ArrayAdapter<Post> adapter;
    private ApiRequest<MootResponses.MootBoardPostsResponse> request;

    public static ProfileArticlesTabFragmentView newInstance(Context context, boolean isMyself, ProfileTab.Type type, String userKey) {
        return new ProfileArticlesTabFragmentView(context, type, userKey);
    }

    private ProfileArticlesTabFragmentView(Context context, ProfileTab.Type type, String userKey) {
        super(context);
        this.type = type;
        this.userKey = userKey;
        LayoutInflater.from(context).inflate(R.layout.plug_fragment_profile_articles, this, true);
        ((TextView) findViewById(R.id.profile_articles_title)).setText(type == ProfileTab.Type.ARTICLES
                ? R.string.plug_profile_articles_title : R.string.plug_profile_commented_title);
        findViewById(R.id.profile_articles_back).setOnClickListener(v -> PlugFragmentManager.getInstance().popBackStack());
        messageView = findViewById(R.id.profile_articles_message);
        adapter = new ArrayAdapter<Post>(context, android.R.layout.simple_list_item_1) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getTitle());
                return view;
            }
        };
        ListView listView = findViewById(R.id.profile_articles_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) ->
                MediaTabs.showArticleDetail((int) adapter.getItem(position).getPostNo()));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Map<String, String> params = new HashMap<>();
        params.put("type", type.query);
        request = MootRequests.getBoardPosts("/lounges/" + SdkConfig.getLounge().getLoungeId() + "/members/" + Uri.encode(userKey) + "/posts",
                params,
                response -> {
                    request = null;
                    adapter.clear();
                    adapter.addAll(response.data);
                    showMessage(response.data.isEmpty() ? getContext().getString(R.string.plug_profile_articles_empty) : null);
                },
                error -> {
                    request = null;
                    showMessage(error.errorMessage);
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        if (request != null) {
            request.cancel();
            request = null;
        }
        super.onDetachedFromWindow();
    }

    private void showMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }
}
