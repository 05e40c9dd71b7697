/*
 * Wraps BoardController.refresh as a Runnable so it can be posted or scheduled, with one refresh
 * call per run.
 */
package com.naver.plug.ui.article.write.board;

final class RefreshRunnable implements Runnable {
    private final BoardController owner;

    private RefreshRunnable(BoardController owner) {
        this.owner = owner;
    }

    public static Runnable create(BoardController owner) {
        return new RefreshRunnable(owner);
    }

    @Override
    public void run() {
        owner.refresh();
    }
}
