/*
 * Passes a successful Volley response from a board post to BoardController.onPostResponse.
 */
package com.naver.plug.ui.article.write.board;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class PostResponseListener implements Response.Listener {
    private final BoardController owner;

    private PostResponseListener(BoardController owner) {
        this.owner = owner;
    }

    public static Response.Listener create(BoardController owner) {
        return new PostResponseListener(owner);
    }

    @Override
    public void onResponse(Object response) {
        // The untyped response is cast to MootBoardPostResponse, so this listener belongs only on
        // a request with that result type; any other type throws ClassCastException.
        owner.onPostResponse((MootResponses.MootBoardPostResponse) response);
    }
}
