/*
 * Forwards a view click to AttachmentController.cancel with the clicked view, so the cancel action
 * can be attached anywhere a View.OnClickListener is accepted.
 */
package com.naver.plug.ui.article.write.attach;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    private final AttachmentController owner;

    private CancelClickListener(AttachmentController owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(AttachmentController owner) {
        return new CancelClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        owner.cancel(view);
    }
}
