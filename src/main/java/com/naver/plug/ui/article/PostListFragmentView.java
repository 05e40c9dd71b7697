/*
 * Base view for a screen that lists posts by title and pages through them. A subclass inflates its
 * layout through the constructor, then calls load with a PostsCall and an empty-list message. load
 * starts the list over, send issues one page request at a time, and the scroll listener asks for
 * the next page when the list's end is visible. request, paging and the adapter are shared state:
 * a non-null request means a page is in flight, and paging holds the last answer's next-page
 * parameters.
 */
package com.naver.plug.ui.article;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.volley.Response;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.tabs.MediaTabs;
import com.naver.plug.moot.api.request.ApiRequest;
import com.naver.plug.moot.api.request.MootErrorCallback;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Paging;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.ui.base.FragmentView;

import java.util.HashMap;
import java.util.Map;

/**
 * 글 목록 화면의 바탕입니다: 글 제목 목록과 안내 문구. 글을 누르면 글 상세를 엽니다.
 */
public abstract class PostListFragmentView extends FragmentView {

    /** A lounge posts request for a page (the last answer's next-page parameters, empty for the first), sent with the list's listeners. */
    protected interface PostsCall {
        ApiRequest<MootResponses.MootBoardPostsResponse> send(Map<String, String> pageParams,
                                                              Response.Listener<MootResponses.MootBoardPostsResponse> listener,
                                                              MootErrorCallback errorCallback);
    }

    private final TextView messageView;
    private final ArrayAdapter<Post> adapter;
    private ApiRequest<MootResponses.MootBoardPostsResponse> request;
    private PostsCall call;
    private int emptyMessage;
    private Paging paging;

    protected PostListFragmentView(Context context, int layoutId) {
        super(context);
        LayoutInflater.from(context).inflate(layoutId, this, true);
        View back = findViewById(R.id.post_list_back);
        // The back button is optional in the subclass's layout.
        if (back != null) {
            back.setOnClickListener(v -> PlugFragmentManager.getInstance().popBackStack());
        }
        messageView = findViewById(R.id.post_list_message);
        adapter = new ArrayAdapter<Post>(context, android.R.layout.simple_list_item_1) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // The base adapter shows an item's toString, so the row's text is replaced with
                // the post title.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getTitle());
                return view;
            }
        };
        ListView listView = findViewById(R.id.post_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) ->
                MediaTabs.showArticleDetail((int) adapter.getItem(position).getPostNo()));
        // Scrolled to its end, the list asks the next page while the last answer has one.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An empty list also meets the end test (0 + 0 == 0), but paging is still null
                // before the first answer, so nothing is sent until load has had a response. The
                // request == null check keeps it to one page in flight.
                if (firstVisibleItem + visibleItemCount == totalItemCount && request == null && paging != null && paging.hasNextPage()) {
                    send(paging.getNextPageParams());
                }
            }
        });
    }

    /**
     * 진행 중인 요청을 취소하고 새로 요청합니다. 결과가 비어 있으면 emptyMessage 를, 실패하면 서버의 오류 문구를 보여 줍니다.
     */
    protected void load(PostsCall call, int emptyMessage) {
        // The old request is cancelled first so its late answer cannot append posts to the new
        // list.
        cancel();
        this.call = call;
        this.emptyMessage = emptyMessage;
        // Clearing paging stops the scroll listener from asking for pages of the previous call.
        paging = null;
        adapter.clear();
        send(new HashMap<>());
    }

    /** Sends the call for a page, whose posts join the list. */
    private void send(Map<String, String> pageParams) {
        request = call.send(pageParams, response -> {
            // Clearing request first lets the next scroll to the end send the following page.
            request = null;
            // Each answer replaces paging, so a last page with no next page ends the scrolling
            // loads.
            paging = response.paging;
            adapter.addAll(response.data);
            // The empty message shows only when the whole list is still empty after this page;
            // otherwise any earlier message is hidden.
            showMessage(adapter.isEmpty() ? getContext().getString(emptyMessage) : null);
        }, error -> {
            // On failure paging is left as it was, so scrolling to the end again asks for the same
            // page.
            request = null;
            showMessage(error.errorMessage);
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach keeps an answer from arriving in a view that is gone.
        cancel();
        super.onDetachedFromWindow();
    }

    private void cancel() {
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    /**
     * A null message hides the message view instead of showing it blank.
     */
    private void showMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }
}
