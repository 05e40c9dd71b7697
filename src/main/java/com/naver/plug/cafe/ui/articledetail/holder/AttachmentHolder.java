/*
 * Binds an attachment's thumbnail into a row's image view and later frees it. The holder stores
 * itself as the row's tag, so the owner can get it back from the row alone.
 */
package com.naver.plug.cafe.ui.articledetail.holder;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.naver.plug.cafe.ui.write.model.Attachment;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.cafe.util.image.ImageLoader;

/**
 * An attachment's thumbnail, kept as the tag of its row; release() lets go of the image when the
 * row scrolls away or the screen closes.
 */
public class AttachmentHolder {
    private final ImageView imageView;

    public AttachmentHolder(View row, ImageView imageView) {
        this.imageView = imageView;
        row.setTag(this);
    }

    public void bind(Attachment attachment) {
        // A video shows the image at its videoUri and other attachments show their uri; a null
        // value passes null to the loader.
        Object image = attachment instanceof VideoAttachment ? ((VideoAttachment) attachment).videoUri : attachment.uri;
        ImageLoader.loadImage(imageView, image == null ? null : image.toString());
    }

    public void release() {
        Glide.clear(imageView);
        imageView.setImageDrawable(null);
    }
}
