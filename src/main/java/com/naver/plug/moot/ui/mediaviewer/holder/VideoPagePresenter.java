/*
 * Controls one video page of the media viewer around a VideoViewHolder built in large mode. When
 * it is bound as the top page, it binds the holder and wraps the holder's network-check listener
 * in a VisibilityForwarder. It also sets close and completion behaviour by the viewer's origin,
 * fires any pending autoplay and subscribes to the event bus. When the page moves off top, it
 * pauses and unsubscribes. Drag events from the bus set the dragging flag, which the forwarder
 * reads and clears.
 */
package com.naver.plug.moot.ui.mediaviewer.holder;

import android.content.Context;
import android.view.View;

import com.naver.plug.cafe.ui.widget.dragviewer.DragView;
import com.naver.plug.cafe.util.CafeBusHelper;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.ui.dialog.MootMediaViewerDialog;
import com.squareup.otto.Subscribe;

public class VideoPagePresenter implements MediaViewHolder {
    final VideoViewHolder videoHolder;
    private final View view;

    /**
     * Set by setPendingAutoplay and consumed by the next top bind, which plays once and then
     * clears it.
     */
    private boolean pendingAutoplay;
    /**
     * Tracks bus membership so that register and unregister each run only once per subscription,
     * however often bind or release is called.
     */
    private boolean registered;
    /**
     * Set here when a drag starts and cleared by VisibilityForwarder, which is why it is
     * package-visible.
     */
    boolean dragging;

    public VideoPagePresenter(View view) {
        this.view = view;
        this.videoHolder = new VideoViewHolder(view, true);
    }

    final void hideViewer() {
        CafeBusHelper.CafeBusRegistrar.post(new MootMediaViewerDialog.DismissEvent());
    }

    private void register() {
        if (!registered) {
            registered = true;
            CafeBusHelper.CafeBusRegistrar.register(this);
        }
    }

    private void unregister() {
        if (registered) {
            registered = false;
            CafeBusHelper.CafeBusRegistrar.unregister(this);
        }
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void bind(Context context, MootMediaViewerDialog.From from, MootResponses.MootMediaResponse.Data item, boolean topItem) {
        if (topItem) {
            videoHolder.bind(context, item.postVideo.content.videoId, item.postVideo.content.imageUrl);
            // This must run after videoHolder.bind, which installs a new NetworkCheckListener.
            // Wrapping that listener here gives one forwarder per bind instead of stacking
            // forwarders on each rebind.
            VideoViewHolder.VisibilityListener listener = videoHolder.getListener();
            videoHolder.setListener(VisibilityForwarder.create(this, listener));
            // From a banner, closing dismisses the whole viewer. From any other origin, it stops
            // playback, restores the thumbnail and posts a VisibilityEvent carrying View.VISIBLE.
            videoHolder.videoView.setOnVideoCloseClickListener(v -> {
                if (from == MootMediaViewerDialog.From.BANNER) {
                    hideViewer();
                } else {
                    videoHolder.videoView.stopVideo();
                    videoHolder.showThumb();
                    CafeBusHelper.CafeBusRegistrar.post(new MootMediaViewerDialog.VisibilityEvent(View.VISIBLE));
                }
            });
            videoHolder.videoView.setOnCompletionListener(player -> {
                if (from == MootMediaViewerDialog.From.BANNER) {
                    hideViewer();
                }
            });
            // The autoplay passes through the forwarder and the network check. It can still end in
            // an offline alert or the data alert, and it is swallowed if a drag is flagged.
            if (pendingAutoplay) {
                pendingAutoplay = false;
                videoHolder.notifyListener(true);
            }
            register();
        } else {
            // A page that is no longer on top only pauses a playing video and stops listening for
            // drag events.
            videoHolder.pause();
            unregister();
        }
    }

    @Subscribe
    public void onDragStateChanged(DragView.DragStateEvent dragState) {
        // Only the DRAGGING state sets the flag; other states leave it for the forwarder to clear.
        if (dragState.state == DragView.DragState.DRAGGING) {
            dragging = true;
        }
    }

    @Override
    public void release() {
        unregister();
    }

    @Override
    public void onPause() {

    }

    public void setPendingAutoplay(boolean pendingAutoplay) {
        this.pendingAutoplay = pendingAutoplay;
    }
}
