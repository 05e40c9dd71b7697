/*
 * Wraps BoardController.reload as a Runnable so it can be posted or scheduled, with one reload
 * call per run.
 */
package com.naver.plug.ui.article.write.board;

final class ReloadRunnable implements Runnable {
    private final BoardController owner;

    private ReloadRunnable(BoardController owner) {
        this.owner = owner;
    }

    public static Runnable create(BoardController owner) {
        return new ReloadRunnable(owner);
    }

    @Override
    public void run() {
        owner.reload();
    }
}
