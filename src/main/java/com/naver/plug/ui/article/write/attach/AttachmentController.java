package com.naver.plug.ui.article.write.attach;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.naver.plug.cafe.ui.article.ArticleContent;
import com.naver.plug.cafe.ui.articledetail.holder.AttachmentHolder;
import com.naver.plug.cafe.ui.mediaviewer.ArticleMediaViewer;
import com.naver.plug.cafe.ui.write.ImageResizeTask;
import com.naver.plug.cafe.ui.write.model.Attachment;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.cafe.util.ViewUtils;

import java.util.List;

/**
 * The write screen's attachments: a picked image is prepared (resized, GIFs kept) before it joins
 * the list, each attachment shows as a thumbnail; a tap opens the viewer, a long tap removes it.
 */
public class AttachmentController implements ArticleContent {
    private final Context context;
    private final List<Attachment> attachments;
    private final ViewGroup container;

    public AttachmentController(Context context, List<Attachment> attachments, ViewGroup container) {
        this.context = context;
        this.attachments = attachments;
        this.container = container;
        // Images given with the article are prepared like picked ones, each in its place.
        for (Attachment attachment : attachments) {
            if (attachment instanceof ImageAttachment && "file".equals(attachment.uri.getScheme())) {
                ImageResizeTask.resizeImage(context, attachment.uri,
                        AttachmentUriCallback.create(this, (ImageAttachment) attachment, attachments));
            }
        }
        container.post(RefreshRunnable.create(this));
    }

    @Override
    public List<Attachment> getAttachments() {
        return attachments;
    }

    /** Adds a picked image once it is prepared. */
    public void addImage(Uri image) {
        ImageResizeTask.resizeImage(context, image, UriCallback.create(this));
    }

    void handleUri(Uri uri) {
        attachments.add(new ImageAttachment(uri));
        refresh();
    }

    void applyResizedImage(ImageAttachment attachment, List attachments, Uri uri) {
        // The attachment may have been removed while its image was prepared.
        if (attachments.contains(attachment)) {
            attachment.uri = uri;
            refresh();
        }
    }

    /** Shows one thumbnail per attachment. */
    public void refresh() {
        release();
        container.removeAllViews();
        int size = ViewUtils.dpToPx(72);
        for (final Attachment attachment : attachments) {
            FrameLayout row = new FrameLayout(context);
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(image, new FrameLayout.LayoutParams(size, size));
            new AttachmentHolder(row, image).bind(attachment);
            row.setOnClickListener(v -> ArticleMediaViewer.showAttachment(this, attachment));
            row.setOnLongClickListener(v -> {
                attachments.remove(attachment);
                refresh();
                return true;
            });
            container.addView(row);
        }
    }

    /** Lets go of the thumbnails' images. */
    public void release() {
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            if (row.getTag() instanceof AttachmentHolder) {
                ((AttachmentHolder) row.getTag()).release();
            }
        }
    }
}
