package com.naver.plug.ui.article.popular;

import android.content.Context;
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
import com.naver.plug.cafe.ui.tabs.MediaTabs;
import com.naver.plug.moot.api.request.ApiRequest;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.ui.base.FragmentView;

import java.util.HashMap;
import java.util.Map;

/**
 * 라운지의 인기글 목록입니다. 글을 누르면 글 상세를 엽니다.
 */
public class PopularArticlesFragmentView extends FragmentView {

    private final TextView messageView;
    private final ArrayAdapter<Post> adapter;
    private ApiRequest<MootResponses.MootBoardPostsResponse> request;

    public static PopularArticlesFragmentView newInstance(Context context) {
        return new PopularArticlesFragmentView(context);
    }

    private PopularArticlesFragmentView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.plug_fragment_popular_articles, this, true);
        ((TextView) findViewById(R.id.popular_articles_title)).setText(R.string.plug_popular_articles);
        findViewById(R.id.popular_articles_back).setOnClickListener(v -> PlugFragmentManager.getInstance().popBackStack());
        messageView = findViewById(R.id.popular_articles_message);
        adapter = new ArrayAdapter<Post>(context, android.R.layout.simple_list_item_1) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getTitle());
                return view;
            }
        };
        ListView listView = findViewById(R.id.popular_articles_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) ->
                MediaTabs.showArticleDetail((int) adapter.getItem(position).getPostNo()));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Map<String, String> params = new HashMap<>();
        params.put("sort", "popular");
        request = MootRequests.getBoardPosts("/lounges/" + SdkConfig.getLounge().getLoungeId() + "/posts", params,
                response -> {
                    request = null;
                    adapter.clear();
                    adapter.addAll(response.data);
                    showMessage(response.data.isEmpty() ? getContext().getString(R.string.plug_popular_articles_empty) : null);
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
