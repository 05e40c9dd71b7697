/*
 * Relays the finished image-resize URI to AttachmentController.applyResizedImage, along with the
 * attachment and list captured when the callback was created, so the controller knows which entry
 * the new image belongs to.
 */
package com.naver.plug.ui.article.write.attach;

import android.net.Uri;

import com.naver.plug.cafe.ui.write.ImageResizeTask;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;

import java.util.List;

final class AttachmentUriCallback implements ImageResizeTask.OnUriReadyListener {
    private final AttachmentController owner;
    private final ImageAttachment attachment;
    /**
     * Stored as the reference passed to create, so the controller receives whatever the list holds
     * when the resize completes.
     */
    private final List attachments;

    private AttachmentUriCallback(AttachmentController owner, ImageAttachment attachment, List attachments) {
        this.owner = owner;
        this.attachment = attachment;
        this.attachments = attachments;
    }

    public static ImageResizeTask.OnUriReadyListener create(AttachmentController owner, ImageAttachment attachment, List attachments) {
        return new AttachmentUriCallback(owner, attachment, attachments);
    }

    @Override
    public void onReady(Uri uri) {
        owner.applyResizedImage(attachment, attachments, uri);
    }
}
