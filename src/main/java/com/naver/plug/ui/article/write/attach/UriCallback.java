/*
 * Passes the URI from the image-resize task straight to AttachmentController.handleUri; unlike
 * AttachmentUriCallback, it carries no attachment or list, only the controller.
 */
package com.naver.plug.ui.article.write.attach;

import android.net.Uri;

import com.naver.plug.cafe.ui.write.ImageResizeTask;

final class UriCallback implements ImageResizeTask.OnUriReadyListener {
    private final AttachmentController owner;

    private UriCallback(AttachmentController owner) {
        this.owner = owner;
    }

    public static ImageResizeTask.OnUriReadyListener create(AttachmentController owner) {
        return new UriCallback(owner);
    }

    @Override
    public void onReady(Uri uri) {
        owner.handleUri(uri);
    }
}
