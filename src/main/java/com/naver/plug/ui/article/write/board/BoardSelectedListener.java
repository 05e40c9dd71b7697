/*
 * Relays a board chosen in the board selector to BoardController.onBoardSelected, passing the
 * Board unchanged. The factory returns it typed as the selector's pick-listener interface.
 */
package com.naver.plug.ui.article.write.board;

import com.naver.plug.moot.model.lounge.Board;
import com.naver.plug.moot.ui.board.BoardSelector;

final class BoardSelectedListener implements BoardSelector.BoardPickListener {
    private final BoardController owner;

    private BoardSelectedListener(BoardController owner) {
        this.owner = owner;
    }

    public static BoardSelector.BoardPickListener create(BoardController owner) {
        return new BoardSelectedListener(owner);
    }

    @Override
    public void onBoardPicked(Board board) {
        owner.onBoardSelected(board);
    }
}
