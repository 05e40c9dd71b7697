package com.naver.plug.ui.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.tabs.MediaTabs;
import com.naver.plug.moot.api.request.ApiRequest;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.ui.base.FragmentView;

import java.util.HashMap;

/**
 * 검색 탭입니다. 입력한 검색어로 글을 찾아 목록으로 보여 주고, 글을 누르면 글 상세를 엽니다.
 */
public class SearchArticlesFragmentView extends FragmentView {

    private final EditText keywordView;
    private final TextView messageView;
    private final ArrayAdapter<Post> adapter;
    private ApiRequest<MootResponses.MootBoardPostsResponse> request;

    public static SearchArticlesFragmentView newInstance(Context context) {
        return new SearchArticlesFragmentView(context);
    }

    private SearchArticlesFragmentView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.plug_fragment_search_articles, this, true);
        keywordView = findViewById(R.id.search_keyword);
        messageView = findViewById(R.id.search_message);
        adapter = new ArrayAdapter<Post>(context, android.R.layout.simple_list_item_1) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getTitle());
                return view;
            }
        };
        ListView listView = findViewById(R.id.search_results);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) ->
                MediaTabs.showArticleDetail((int) adapter.getItem(position).getPostNo()));
        findViewById(R.id.search_button).setOnClickListener(v -> search());
        keywordView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false;
            }
            search();
            return true;
        });
    }

    /**
     * 입력한 검색어로 검색합니다. 검색어가 비어 있으면 아무것도 하지 않고, 진행 중인 검색은 취소합니다.
     */
    void search() {
        final String keyword = keywordView.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        cancel();
        request = MootRequests.searchPosts("/v1.1/searchPosts", keyword, new HashMap<String, String>(),
                response -> {
                    request = null;
                    adapter.clear();
                    adapter.addAll(response.data);
                    showMessage(response.data.isEmpty() ? getContext().getString(R.string.empty_search_articles_message) : null);
                },
                error -> {
                    request = null;
                    adapter.clear();
                    showMessage(error.errorMessage);
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        cancel();
        super.onDetachedFromWindow();
    }

    private void cancel() {
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    private void showMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }
}
