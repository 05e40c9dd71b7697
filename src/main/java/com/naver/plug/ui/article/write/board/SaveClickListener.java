/*
 * Forwards a view click to BoardController.save with the clicked view, so saving can be attached
 * as a View.OnClickListener.
 */
package com.naver.plug.ui.article.write.board;

import android.view.View;

final class SaveClickListener implements View.OnClickListener {
    private final BoardController owner;

    private SaveClickListener(BoardController owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(BoardController owner) {
        return new SaveClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        owner.save(view);
    }
}
