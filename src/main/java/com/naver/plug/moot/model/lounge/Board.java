/*
 * Holds an immutable value naming one board: the lounge it belongs to, its number and its display
 * name. All three are fixed at construction.
 */
package com.naver.plug.moot.model.lounge;

/**
 * A board of a lounge. Board number 0 stands for all the lounge's posts.
 */
public class Board {

    private int loungeNo;
    private long boardNo;
    private String boardName;

    public Board(int loungeNo, long boardNo, String boardName) {
        this.loungeNo = loungeNo;
        this.boardNo = boardNo;
        this.boardName = boardName;
    }

    public int getLoungeNo() {
        return loungeNo;
    }

    public long getBoardNo() {
        return boardNo;
    }

    public String getBoardName() {
        return boardName;
    }
}
