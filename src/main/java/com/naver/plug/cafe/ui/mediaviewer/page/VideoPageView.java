/*
 * Drives a video page made of a thumbnail with a play button, a data-usage confirmation overlay,
 * an encoding notice, an error view and a PlugVideoView. bind resets the overlays, sets the video
 * view's listeners again, reloads the thumbnail when its URL changed, and installs a callback that
 * checks connectivity before calling loadVideo. loadVideo fetches play info for the video id. On
 * success it sets the play URI with autoplay, then sends a second request through
 * VideoPlayRequests. A counter raised on every bind makes responses from earlier binds be dropped,
 * and callers can replace or trigger the callback.
 */
package com.naver.plug.cafe.ui.mediaviewer.page;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.VideoPlayRequests;
import com.naver.plug.cafe.api.requests.VideoRequests;
import com.naver.plug.cafe.ui.sdkbar.MainFragmentController;
import com.naver.plug.cafe.ui.widget.video.PlugVideoView;
import com.naver.plug.cafe.util.UriUtils;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.core.network.NetworkUtils;
import com.naver.plug.ui.dialog.AlertDialogFragmentView;

class VideoPageView {

    private static final String TAG = "f";

    PlugVideoView videoView;

    private View errorView;
    private View encodingLayout;
    private ImageView thumbView;
    private ImageView playButton;

    /**
     * Confirmation overlay shown when playback is asked for without Wi-Fi.
     */
    View dataAlertLayout;
    private View confirmButton;
    private View cancelButton;

    private VideoPageCallback listener;

    /**
     * Raised by each bind; only equality is compared, so wrap-around on overflow does not matter.
     */
    private int bindGeneration;

    VideoPageView(View root, boolean hideFullButton) {
        this.videoView = root.findViewById(R.id.video_view);
        this.errorView = root.findViewById(R.id.video_error_view);
        this.encodingLayout = root.findViewById(R.id.video_encoding_layout);
        this.thumbView = root.findViewById(R.id.video_thumb);
        this.playButton = root.findViewById(R.id.video_thumb_play);
        this.dataAlertLayout = root.findViewById(R.id.video_data_alert_layout);
        this.confirmButton = root.findViewById(R.id.btn_confirm);
        this.cancelButton = root.findViewById(R.id.cancel);

        if (hideFullButton) {
            this.videoView.setFullButtonVisibility(View.GONE);
        }
    }

    final void loadVideo(final Context context, final String vid) {
        // With no context or an empty id nothing happens, and the thumbnail stays visible.
        if (context == null || TextUtils.isEmpty(vid)) {
            return;
        }
        thumbView.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);

        // Snapshot of the bind counter: if bind runs again (1 becomes 2) before the response
        // arrives, the captured 1 no longer matches and the response is dropped.
        final int generation = bindGeneration;
        Request<Responses.VideoPlayInfo> request = VideoRequests.getVideo(vid);
        request.execute(context, new RequestListener<Responses.VideoPlayInfo>() {
            @Override
            public void onSuccess(@NonNull Responses.VideoPlayInfo response) {
                // The view was bound to another video since this request was sent.
                if (generation != bindGeneration) {
                    return;
                }
                // A video still encoding, or one without a play URL, shows the encoding notice and
                // skips the second request.
                if (!response.isEncodingComplete || TextUtils.isEmpty(response.playUrl)) {
                    encodingLayout.setVisibility(View.VISIBLE);
                    return;
                }

                Uri playUri = UriUtils.parse(response.playUrl);
                // A failure while setting the URI is only logged; the second request is still sent
                // afterwards.
                try {
                    videoView.setVideoURI(playUri);
                    videoView.setShouldAutoplay(true);
                    dataAlertLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    Log.d(TAG, "", e);
                }

                requestVideoInfo(context, vid);
            }
        });
    }

    void showThumb() {
        thumbView.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
    }

    public void bind(final Context context, final String vid, String thumbUrl) {
        // Without a context or video view, nothing is reset, and the counter does not change
        // either.
        if(context == null || videoView == null) {
            return;
        }
        bindGeneration++;
        dataAlertLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        encodingLayout.setVisibility(View.GONE);
        thumbView.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);

        // Stops any earlier playback and disables autoplay and control toggling, so a rebound page
        // starts from its thumbnail.
        videoView.stopVideo();
        videoView.setShouldAutoplay(false);
        videoView.setControlsToggleEnabled(false);
        // Controls can be toggled only once the player is prepared.
        videoView.setOnPreparedListener(mp -> videoView.setControlsToggleEnabled(true));
        videoView.setOnFullScreenListener(new PlugVideoView.OnFullScreenListener() {
            @Override
            public void onFullScreen() {
                MainFragmentController.setFullscreenVideoView(videoView);
            }
        });
        // On a playback error the view leaves fullscreen and shows the load error.
        videoView.setOnErrorListener((mp, what, extra) -> {
            videoView.setFullscreen(false);
            showError(context.getString(R.string.unable_load_videos));
            return false;
        });

        // The URL being loaded is kept in a tag, so a second bind with the same URL while the load
        // is pending does not start it again; both Glide callbacks clear the tag, so a later bind
        // with that URL loads again.
        boolean needReload = !TextUtils.equals(thumbUrl, (String) thumbView.getTag(R.id.glide_image_url_tag));
        if (needReload) {
            thumbView.setTag(R.id.glide_image_url_tag, thumbUrl);
            Glide.with(context)
                    .load(thumbUrl)
                    .listener(new com.bumptech.glide.request.RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b2) {
                            // The video view is made visible only once the thumbnail has loaded.
                            videoView.setVisibility(View.VISIBLE);
                            thumbView.setTag(R.id.glide_image_url_tag, null);
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                            thumbView.setTag(R.id.glide_image_url_tag, null);
                            return false;
                        }
                    })
                    .dontAnimate()
                    .into(thumbView);
        }

        // Tapping the thumbnail passes true, which applies the Wi-Fi check.
        thumbView.setOnClickListener(v -> notifyListener(true));
        // Confirming passes false, which skips the Wi-Fi check and loads as long as there is a
        // connection.
        confirmButton.setOnClickListener(v -> {
            dataAlertLayout.setVisibility(View.GONE);
            notifyListener(false);
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataAlertLayout.setVisibility(View.GONE);
            }
        });

        // visible: ask before playing over a non-Wi-Fi connection
        setListener(new VideoPageCallback() {
            @Override
            public void onStateChanged(boolean visible) {
                // With no connection an alert is shown whatever the flag says.
                if (!NetworkUtils.isConnected(context)) {
                    AlertDialogFragmentView.newInstance(context, context.getString(R.string.internet_not_connected_error)).show();
                } else if (visible && !NetworkUtils.isWifiConnected(context)) {
                    dataAlertLayout.setVisibility(View.VISIBLE);
                } else {
                    loadVideo(context, vid);
                }
            }
        });
    }

    /**
     * Sends the second request and ignores its result; nothing is sent when create returns null.
     */
    private void requestVideoInfo(Context context, String vid) {
        Request<VideoPlayRequests.Result> request = VideoPlayRequests.create(vid);
        if (request != null) {
            request.execute(context);
        }
    }

    void showError(String errorMessage) {
        TextView errorText = errorView.findViewById(R.id.message);
        errorText.setText(errorMessage);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when no callback is set.
     */
    void notifyListener(boolean visible) {
        if (listener != null) {
            listener.onStateChanged(visible);
        }
    }

    void pauseIfPlaying() {
        if (videoView.isVideoPlaying()) {
            videoView.pauseVideo();
        }
    }

    /**
     * Lets the controller wrap the callback that bind installed.
     */
    VideoPageCallback getListener() {
        return listener;
    }

    void setListener(VideoPageCallback listener) {
        this.listener = listener;
    }


    public interface VideoPageCallback {
        void onStateChanged(boolean visible);
    }

}
