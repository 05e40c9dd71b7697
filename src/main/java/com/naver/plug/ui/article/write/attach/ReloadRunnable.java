/*
 * Wraps AttachmentController.reload as a Runnable so it can be posted or scheduled; each run makes
 * exactly one reload call.
 */
package com.naver.plug.ui.article.write.attach;

final class ReloadRunnable implements Runnable {
    private final AttachmentController owner;

    private ReloadRunnable(AttachmentController owner) {
        this.owner = owner;
    }

    public static Runnable create(AttachmentController owner) {
        return new ReloadRunnable(owner);
    }

    @Override
    public void run() {
        owner.reload();
    }
}
