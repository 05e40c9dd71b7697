/*
 * Holds the write screen's event types; WriteFinishedEvent carries only the number of the board
 * whose post was saved.
 */
package com.naver.plug.ui.article.write.board;

/**
 * Events of the write screen.
 */
public class WriteEvents {

    /** Posted on the bus when a post was saved, so the board's list loads again. */
    public static class WriteFinishedEvent {
        public final int boardNo;

        public WriteFinishedEvent(int boardNo) {
            this.boardNo = boardNo;
        }
    }
}
