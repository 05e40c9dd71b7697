package com.naver.plug.ui.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.ui.article.PostListFragmentView;

import java.util.HashMap;

/**
 * 검색 탭입니다. 입력한 검색어로 글을 찾아 목록으로 보여 주고, 글을 누르면 글 상세를 엽니다.
 */
public class SearchArticlesFragmentView extends PostListFragmentView {

    private final EditText keywordView;

    public static SearchArticlesFragmentView newInstance(Context context) {
        return new SearchArticlesFragmentView(context);
    }

    private SearchArticlesFragmentView(Context context) {
        super(context, R.layout.plug_fragment_search_articles);
        keywordView = findViewById(R.id.search_keyword);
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
        load((listener, error) -> MootRequests.searchPosts("/v1.1/searchPosts", keyword, new HashMap<String, String>(),
                listener, error), R.string.empty_search_articles_message);
    }
}
