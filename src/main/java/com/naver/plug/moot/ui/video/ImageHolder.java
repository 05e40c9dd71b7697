/*
 * Binds one image row of a post's detail list. It loads the photo's URL with Glide into the row's
 * ImageView and chooses how the image is scaled. Taps go to the detail view and then to the media
 * viewer, and release undoes the load when the row goes away.
 */
package com.naver.plug.moot.ui.video;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.articledetail.ArticleDetailData;
import com.naver.plug.moot.ui.mediaviewer.MediaViewerLauncher;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;

/**
 * A photo, GIF or meme of a post; a tap opens the post's media at this image.
 */
public class ImageHolder {

    private final ImageView image;

    public ImageHolder(View itemView) {
        image = itemView.findViewById(R.id.article_image);
    }

    public void bind(final MootArticleDetailFragmentView view, final Post.Content.Photo photo, final ArticleDetailData data, boolean isMeme) {
        if (view == null) {
            return;
        }
        // A meme carries its text in the picture, so it is shown whole rather than cropped.
        image.setScaleType(isMeme ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        image.setTag(R.id.glide_image_url_tag, photo.getImageUrl());
        // The original download is cached on disk and no fade is run, so a row that is bound again
        // shows the image at once.
        Glide.with(view.getContext())
                .load(photo.getImageUrl())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontAnimate()
                .into(image);
        image.setOnClickListener(v -> {
            // The detail view is told first so its list stops, then the viewer opens on this
            // image's URL.
            view.onMediaClicked();
            MediaViewerLauncher.showArticleMedia(data, photo.getImageUrl());
        });
    }

    public void release() {
        // Clearing cancels a pending load into this view before the drawable is dropped, so a late
        // result cannot fill a released row.
        Glide.clear(image);
        image.setImageDrawable(null);
    }
}
