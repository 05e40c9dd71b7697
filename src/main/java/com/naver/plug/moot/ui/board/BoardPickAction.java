/*
 * Wraps one board choice as a Runnable. When run, it hands the board to the listener if there is
 * one, and then stores the board's number as the selected board in preferences.
 */
package com.naver.plug.moot.ui.board;

import android.content.Context;

import com.naver.plug.cafe.util.PrefUtils;
import com.naver.plug.moot.model.lounge.Board;

final class BoardPickAction implements Runnable {

    private final BoardSelector.BoardPickListener listener;
    private final Board board;
    private final Context context;

    private BoardPickAction(final BoardSelector.BoardPickListener listener, final Board board, final Context context) {
        this.listener = listener;
        this.board = board;
        this.context = context;
    }

    public static Runnable create(final BoardSelector.BoardPickListener listener, final Board board, final Context context) {
        return new BoardPickAction(listener, board, context);
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onBoardPicked(board);
        }

        // The number is stored even when there is no listener; the long board number is cut down
        // to int here.
        PrefUtils.setSelectedBoard(context, (int) board.getBoardNo());
    }
}
