/*
 * Handles a search page response by writing straight into the adapter's package-private state. It
 * clears the rows on the first page, takes the new paging, sets hasNoMore, appends the converted
 * rows and then calls notifyLoadResult, which clears the adapter's pending request.
 */
package com.naver.plug.moot.ui.board;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class BoardPostsResponseListener implements Response.Listener<MootResponses.MootBoardPostsResponse> {

    private final BoardPostsAdapter adapter;

    private BoardPostsResponseListener(BoardPostsAdapter adapter) {
        this.adapter = adapter;
    }

    public static Response.Listener create(final BoardPostsAdapter adapter) {
        return new BoardPostsResponseListener(adapter);
    }

    @Override
    public void onResponse(final MootResponses.MootBoardPostsResponse response) {
        if (adapter.isFirstPage) {
            adapter.clear();
        }
        adapter.paging = response.paging;
        adapter.isFirstPage = false;
        adapter.hasNoMore = !response.paging.hasNextPage();
        adapter.addAll(adapter.toItems(response));
        adapter.notifyLoadResult(response, null);
    }

}
