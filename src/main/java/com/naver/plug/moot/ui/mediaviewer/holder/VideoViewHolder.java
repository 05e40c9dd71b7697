/*
 * Holds the views of one video page and drives its play flow. bind resets the overlays and the
 * player, loads the resized thumbnail and installs listeners. A thumbnail tap or the data alert's
 * confirm button calls notifyListener, whose listener (a NetworkCheckListener after a full bind)
 * decides whether to show an alert or call loadVideoKey. loadVideoKey requests a play key;
 * VideoKeyResponseListener then sets the video URI or shows the encoding layout, and
 * VideoErrorListener shows the error view. Other code can replace the listener, but each full bind
 * reinstalls the network check.
 */
package com.naver.plug.moot.ui.mediaviewer.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.api.requests.VideoInfoRequests;
import com.naver.plug.cafe.ui.widget.video.PlugVideoView;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.moot.util.MootAccount;
import com.naver.plug.moot.util.UrlUtils;

class VideoViewHolder {
    /**
     * videoView, encodingLayout and dataAlertLayout are package-visible because the listener
     * classes change them directly.
     */
    PlugVideoView videoView;
    View encodingLayout;
    View dataAlertLayout;

    private View errorView;
    private ImageView thumb;
    private ImageView thumbPlayButton;
    private View cancelButton;
    private View confirmButton;

    private VisibilityListener listener;

    /**
     * When isBig is true, the player's full-screen button is hidden.
     */
    VideoViewHolder(View itemView, boolean isBig) {
        this.videoView = itemView.findViewById(R.id.video_view);
        this.errorView = itemView.findViewById(R.id.video_error_view);
        this.encodingLayout = itemView.findViewById(R.id.video_encoding_layout);
        this.thumb = itemView.findViewById(R.id.video_thumb);
        this.thumbPlayButton = itemView.findViewById(R.id.video_thumb_play);
        this.dataAlertLayout = itemView.findViewById(R.id.video_data_alert_layout);
        this.confirmButton = itemView.findViewById(R.id.btn_confirm);
        this.cancelButton = itemView.findViewById(R.id.cancel);
        if (isBig) {
            videoView.setFullButtonVisibility(View.GONE);
        }
    }

    final void loadVideoKey(Context context, String videoKey) {
        if (context == null) return;
        // A null context or an empty id stops here, before the thumbnail is hidden, so the page
        // keeps its thumbnail.
        if (TextUtils.isEmpty(videoKey)) return;
        // The thumbnail and its play button are hidden before the request, so they stay hidden
        // even if the request fails; showThumb restores them.
        thumb.setVisibility(View.GONE);
        thumbPlayButton.setVisibility(View.GONE);
        MootRequests.requestVideoPlayKey(videoKey, VideoKeyResponseListener.create(this, videoKey, context), VideoErrorListener.create(this, context));
    }

    void showError(String error) {
        // The error text goes into the error view's child message TextView.
        TextView message = errorView.findViewById(R.id.message);
        message.setText(error);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * A null request from VideoInfoRequests is skipped, and the result is not read here.
     */
    void loadVideoInfo(Context context, String videoKey) {
        Request<VideoInfoRequests.VideoInfo> request = VideoInfoRequests.create(videoKey);
        if (request != null) {
            request.execute(context);
        }
    }

    void showThumb() {
        thumb.setVisibility(View.VISIBLE);
        thumbPlayButton.setVisibility(View.VISIBLE);
    }

    public void bind(Context context, String videoId, String thumbUrl) {
        // Returns before any reset when context or videoView is null, which leaves the previous
        // listener and views in place.
        if (context == null) {
            return;
        }

        if (videoView == null) {
            return;
        }

        // Each bind starts from the thumbnail state: every overlay hidden, the thumbnail and play
        // button shown, any running video stopped and autoplay turned off.
        dataAlertLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        encodingLayout.setVisibility(View.GONE);
        thumb.setVisibility(View.VISIBLE);
        thumbPlayButton.setVisibility(View.VISIBLE);

        videoView.stopVideo();
        videoView.setShouldAutoplay(false);
        // The controls cannot be toggled until the player reports that it is prepared.
        videoView.setControlsToggleEnabled(false);
        videoView.setOnPreparedListener(player -> videoView.setControlsToggleEnabled(true));
        videoView.setOnFullScreenListener(FullScreenToggleListener.create(this));
        // On a playback error, the player leaves full screen before the error view is shown.
        videoView.setOnErrorListener((player, what, extra) -> {
            videoView.setFullscreen(false);
            showError(context.getString(R.string.unable_load_videos));
            return false;
        });

        // The tag holds the URL of a thumbnail load in progress, so a rebind with the same URL
        // during that load skips a second request. Both callbacks clear the tag, so once a load
        // ends, the next bind loads again. Example: calling bind(u) twice before u arrives loads
        // it once, while calling bind(u) after it has arrived loads it again.
        if (!TextUtils.equals(thumbUrl, (String) thumb.getTag(R.id.glide_image_url_tag))) {
            thumb.setTag(R.id.glide_image_url_tag, thumbUrl);
            // The thumbnail is resized to suit the current orientation.
            String viewerVideoUrl = SdkConfig.isLandscape() ?
                    MootAccount.VIEWER_VIDEO_LANDSCAPE :
                    MootAccount.VIEWER_VIDEO_PORTRAIT;

            String newUrl = UrlUtils.getResizedUrl(thumbUrl, viewerVideoUrl);
            Glide.with(context).load(newUrl).listener(new com.bumptech.glide.request.RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    thumb.setTag(R.id.glide_image_url_tag, null);
                    // Returning false lets Glide apply its usual update to the target.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // The video view is made visible only once a thumbnail has loaded.
                    videoView.setVisibility(View.VISIBLE);
                    thumb.setTag(R.id.glide_image_url_tag, null);
                    return false;
                }
            }).dontAnimate().into(thumb);
        }
        thumb.setOnClickListener(PlayClickListener.create(this));
        // Confirming the data alert plays without checking the network type again
        confirmButton.setOnClickListener(v -> {
            dataAlertLayout.setVisibility(View.GONE);
            notifyListener(false);
        });
        // Cancel only hides the alert and loads nothing.
        cancelButton.setOnClickListener(v -> dataAlertLayout.setVisibility(View.GONE));

        // This listener is installed last and keyed by videoId, so the play path uses the id from
        // this bind.
        setListener(NetworkCheckListener.create(this, context, videoId));
    }

    void setListener(VisibilityListener listener) {
        this.listener = listener;
    }

    /**
     * When no listener is set, the call is ignored.
     */
    void notifyListener(boolean data) {
        if (listener != null) {
            listener.onVisibilityChanged(data);
        }
    }

    /**
     * Only a playing video is paused, so a stopped or unloaded player is left alone.
     */
    void pause() {
        if (videoView.isVideoPlaying()) {
            videoView.pauseVideo();
        }
    }

    VisibilityListener getListener() {
        return this.listener;
    }

    public interface VisibilityListener {
        void onVisibilityChanged(boolean isVisible);
    }
}
