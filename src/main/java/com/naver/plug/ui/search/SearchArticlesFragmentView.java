/*
 * A search screen: the button or the keyboard's search action sends the trimmed keyword to a
 * BoardPostsAdapter bound to the list, which loads the matching posts. The adapter's load listener
 * shows or hides a message line after each load. Tapping a row that carries a post opens that
 * post's detail through MediaTabs.
 */
package com.naver.plug.ui.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.tabs.MediaTabs;
import com.naver.plug.moot.ui.board.BoardPostsAdapter;
import com.naver.plug.ui.base.FragmentView;

/**
 * 검색 탭입니다. 입력한 검색어로 글을 찾아 목록으로 보여 주고, 글을 누르면 글 상세를 엽니다.
 */
public class SearchArticlesFragmentView extends FragmentView {

    private final EditText keywordView;
    private final BoardPostsAdapter adapter;

    /**
     * The only way to build the view, because the constructor is private.
     */
    public static SearchArticlesFragmentView newInstance(Context context) {
        return new SearchArticlesFragmentView(context);
    }

    private SearchArticlesFragmentView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.plug_fragment_search_articles, this, true);
        keywordView = findViewById(R.id.search_keyword);
        findViewById(R.id.search_button).setOnClickListener(v -> search());
        keywordView.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search action is consumed. Returning false for any other action
            // leaves the editor's default handling in place.
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false;
            }
            search();
            return true;
        });
        // The board list's adapter pages the search; a failed page shows the server's words.
        TextView messageView = findViewById(R.id.post_list_message);
        adapter = new BoardPostsAdapter(context);
        // The loaded data is ignored here. A load without an error clears the text and hides the
        // message line, so an old error disappears after the next good load.
        adapter.setLoadListener((data, error) -> {
            messageView.setText(error != null ? error.errorMessage : null);
            messageView.setVisibility(error != null ? VISIBLE : GONE);
        });
        ListView listView = findViewById(android.R.id.list);
        adapter.bindListView(listView);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Rows whose item has no post are ignored. getItem runs twice, and both calls must see
            // the same row.
            if (adapter.getItem(position).post != null) {
                // The post number is cast to int because showArticleDetail takes an int.
                MediaTabs.showArticleDetail((int) adapter.getItem(position).post.getPostNo());
            }
        });
    }

    /**
     * 입력한 검색어로 검색합니다. 검색어가 비어 있으면 아무것도 하지 않고, 진행 중인 검색은 취소합니다.
     */
    void search() {
        // Trimming first makes a keyword of only spaces count as empty, so it never reaches the
        // adapter.
        final String keyword = keywordView.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // Every search passes the same Menu(0, "search", null), and only the keyword differs
        // between calls.
        adapter.setMenu(new Menu(0, "search", null), keyword);
    }
}
