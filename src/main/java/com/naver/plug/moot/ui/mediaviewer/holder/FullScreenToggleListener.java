/*
 * Forwards a video player's full-screen request by passing the holder's video view to
 * MainFragmentController.setFullscreenVideoView.
 */
package com.naver.plug.moot.ui.mediaviewer.holder;

import com.naver.plug.cafe.ui.sdkbar.MainFragmentController;
import com.naver.plug.cafe.ui.widget.video.PlugVideoView;

final class FullScreenToggleListener implements PlugVideoView.OnFullScreenListener {
    private final VideoViewHolder viewHolder;

    private FullScreenToggleListener(VideoViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    public static PlugVideoView.OnFullScreenListener create(VideoViewHolder viewHolder) {
        return new FullScreenToggleListener(viewHolder);
    }

    @Override
    public void onFullScreen() {
        // viewHolder.videoView is read when the event fires, not when the listener is created, so
        // the view the holder holds at that moment is the one passed on.
        MainFragmentController.setFullscreenVideoView(viewHolder.videoView);
    }
}
