/*
 * Binds one video attachment in an article detail view. The row height is the display width minus
 * both side margins, times 0.56, and the gradient takes half that height. The playable URL is
 * loaded with Glide into the image view. The original URI is kept as a tag while loading and
 * cleared when the load ends or fails. A click notifies the view and opens the media viewer.
 */
package com.naver.plug.moot.ui.video;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.cafe.util.ViewUtils;
import com.naver.plug.moot.ui.articledetail.ArticleDetailData;
import com.naver.plug.moot.ui.mediaviewer.MediaViewerLauncher;
import com.naver.plug.moot.util.UrlUtils;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;

public class VideoViewHolder {

    private final View itemView;
    private final ImageView videoLog;
    private final View videoGradient;

    public VideoViewHolder(final View itemView) {
        this.itemView = itemView;
        videoLog = itemView.findViewById(R.id.video_log);
        videoGradient = itemView.findViewById(R.id.video_gradient);
    }

    /**
     * Example: a 1080px display and a 16px margin give margins 32, and 1048 × 0.56 = 586.88, cut
     * down to 586.
     */
    private int getVideoHeight(Context context) {
        int margins = (int) (context.getResources().getDimension(R.dimen.article_media_item_margin) * 2);
        return (int) ((SdkConfig.getDisplay().getWidth() - margins) * 0.56);
    }

    public void bind(final MootArticleDetailFragmentView view, final VideoAttachment videoAttachment, final ArticleDetailData articleData) {
        // With no view, nothing is resized and no click handler is set.
        if (view == null)
            return;
        final int height = getVideoHeight(view.getContext());
        ViewUtils.setLayoutSize(itemView, ViewGroup.LayoutParams.MATCH_PARENT, height);
        ViewUtils.setLayoutSize(videoGradient, ViewGroup.LayoutParams.MATCH_PARENT, height / 2);

        final String videoUri = videoAttachment.videoUri.toString();
        // An empty URI skips the image load, but the click handler is still set below.
        if (!TextUtils.isEmpty(videoUri)) {
            videoLog.setTag(R.id.glide_image_url_tag, videoUri);
            String videoUrl = UrlUtils.toPlayableUrl(videoUri);
            Glide.with(view.getContext())
                    .load(videoUrl)
                    .dontAnimate()
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            videoLog.setTag(R.id.glide_image_url_tag, null);
                            // Returning false lets Glide go on with its normal handling of the
                            // target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            videoLog.setTag(R.id.glide_image_url_tag, null);
                            return false;
                        }
                    })
                    .into(videoLog);
        }

        // The media viewer gets the original URI, not the playable URL used for the thumbnail.
        videoLog.setOnClickListener(v -> {
            view.onMediaClicked();
            MediaViewerLauncher.showArticleMedia(articleData, videoUri);
        });
    }

}
