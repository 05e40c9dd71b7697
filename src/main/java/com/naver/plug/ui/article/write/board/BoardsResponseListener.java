/*
 * Passes a successful Volley boards response to BoardController.onBoardsLoaded.
 */
package com.naver.plug.ui.article.write.board;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class BoardsResponseListener implements Response.Listener {
    private final BoardController owner;

    private BoardsResponseListener(BoardController owner) {
        this.owner = owner;
    }

    public static Response.Listener create(BoardController owner) {
        return new BoardsResponseListener(owner);
    }

    @Override
    public void onResponse(Object response) {
        // The untyped response is cast to MootBoards, so this listener belongs only on a request
        // with that result type; any other type throws ClassCastException.
        owner.onBoardsLoaded((MootResponses.MootBoards) response);
    }
}
