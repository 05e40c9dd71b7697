/*
 * Forwards a view click to BoardController.cancel with the clicked view, so the cancel action can
 * be attached as a View.OnClickListener.
 */
package com.naver.plug.ui.article.write.board;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    private final BoardController owner;

    private CancelClickListener(BoardController owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(BoardController owner) {
        return new CancelClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        owner.cancel(view);
    }
}
