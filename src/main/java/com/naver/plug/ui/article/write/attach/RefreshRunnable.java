/*
 * Wraps AttachmentController.refresh as a Runnable so it can be posted or scheduled; each run
 * makes exactly one refresh call.
 */
package com.naver.plug.ui.article.write.attach;

final class RefreshRunnable implements Runnable {
    private final AttachmentController owner;

    private RefreshRunnable(AttachmentController owner) {
        this.owner = owner;
    }

    public static Runnable create(AttachmentController owner) {
        return new RefreshRunnable(owner);
    }

    @Override
    public void run() {
        owner.refresh();
    }
}
