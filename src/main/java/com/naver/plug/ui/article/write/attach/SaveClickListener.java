/*
 * Forwards a view click to AttachmentController.save with the clicked view, so saving can be
 * attached anywhere a View.OnClickListener is accepted.
 */
package com.naver.plug.ui.article.write.attach;

import android.view.View;

final class SaveClickListener implements View.OnClickListener {
    private final AttachmentController owner;

    private SaveClickListener(AttachmentController owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(AttachmentController owner) {
        return new SaveClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        owner.save(view);
    }
}
