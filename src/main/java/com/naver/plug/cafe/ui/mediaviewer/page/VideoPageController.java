/*
 * Adapts a VideoPageView to the media page contract and adds viewer-specific behaviour on each
 * visible bind. It wraps the page's own play callback so that a drag suppresses the next play
 * request, and it hides the controls when playback is requested. For banner media, closing or
 * finishing the video dismisses the dialog; otherwise closing stops the video and returns to the
 * thumbnail. It is subscribed to the bus only while visible, to hear about drags.
 */
package com.naver.plug.cafe.ui.mediaviewer.page;

import android.content.Context;
import android.view.View;

import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.ui.widget.dragviewer.DragView;
import com.naver.plug.cafe.util.bus.CafeBusRegistrar;
import com.naver.plug.ui.dialog.MediaViewerDialog;
import com.squareup.otto.Subscribe;

public class VideoPageController implements MediaPage {

    private final View view;
    final VideoPageView videoPage;

    /**
     * Guards against registering or unregistering with the bus twice.
     */
    private boolean subscribed;

    private boolean autoplay;
    /**
     * Set by onDrag and consumed by the next state change, so a drag does not start playback.
     */
    boolean dragged;

    public VideoPageController(View v) {
        this.view = v;
        this.videoPage = new VideoPageView(v, true);
    }

    @Override
    public View getView() {
        return view;
    }

    final void postHideEvent() {
        CafeBusRegistrar.post(new MediaViewerDialog.DismissEvent());
    }

    private void register() {
        if (!subscribed) {
            subscribed = true;
            CafeBusRegistrar.register(this);
        }
    }

    private void unregister() {
        if (subscribed) {
            subscribed = false;
            CafeBusRegistrar.unregister(this);
        }
    }

    @Override
    public void bind(final Context context, final MediaViewerDialog.From from, final ArticleMedia media, boolean isVisible) {
        if (isVisible) {
            if (media.hasError(true)) {
                videoPage.showError(media.getErrorMessage(true));
            } else {
                videoPage.bind(context, media.vid, media.logoImage);
                // The callback installed by videoPage.bind must be captured before it is replaced,
                // because the wrapper delegates to it; a fresh one is installed on every bind, so
                // wrappers never stack.
                final VideoPageView.VideoPageCallback callback = videoPage.getListener();
                videoPage.setListener(new VideoPageView.VideoPageCallback() {
                    @Override
                    public void onStateChanged(boolean visible) {
                        // A drag swallows exactly one state change and then resets.
                        if (dragged) {
                            dragged = false;
                            return;
                        }
                        callback.onStateChanged(visible);
                        CafeBusRegistrar.post(new MediaViewerDialog.ControlsVisibilityEvent(View.GONE));
                    }
                });
                videoPage.videoView.setOnVideoCloseClickListener(v -> {
                    if (from == MediaViewerDialog.From.BANNER) {
                        postHideEvent();
                    } else {
                        videoPage.videoView.stopVideo();
                        videoPage.showThumb();
                        CafeBusRegistrar.post(new MediaViewerDialog.ControlsVisibilityEvent(View.VISIBLE));
                    }
                });
                videoPage.videoView.setOnCompletionListener(mp -> {
                    if (from == MediaViewerDialog.From.BANNER) {
                        postHideEvent();
                    }
                });

                // Autoplay is one-shot: the first visible bind without an error consumes it and
                // starts the same flow as tapping the thumbnail.
                if (autoplay) {
                    autoplay = false;
                    videoPage.notifyListener(true);
                }
            }
            // Registers even for media with an error, so drag events are still received.
            register();
        } else {
            // Leaving view pauses playback and stops listening for drags.
            videoPage.pauseIfPlaying();
            unregister();
        }
    }

    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    @Override
    public void recycle() {
        // Recycling only unsubscribes; the video view's listeners are left in place.
        unregister();
    }

    @Override
    public void onPause() {

    }

    @Subscribe
    public void onDrag(DragView.DragEvent event) {
        // Only the DRAGGING state sets the flag; other states never clear it.
        if (event.state == DragView.DragState.DRAGGING) {
            dragged = true;
        }
    }

}
