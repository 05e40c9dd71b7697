/*
 * Wraps a video page's visibility listener so that the first call after a drag is flagged gets
 * dropped. Every call it lets through also posts a VisibilityEvent carrying View.GONE to the
 * viewer.
 */
package com.naver.plug.moot.ui.mediaviewer.holder;

import android.view.View;

import com.naver.plug.cafe.util.CafeBusHelper;
import com.naver.plug.ui.dialog.MootMediaViewerDialog;

final class VisibilityForwarder implements VideoViewHolder.VisibilityListener {
    private final VideoPagePresenter presenter;
    private final VideoViewHolder.VisibilityListener listener;

    private VisibilityForwarder(VideoPagePresenter presenter, VideoViewHolder.VisibilityListener listener) {
        this.presenter = presenter;
        this.listener = listener;
    }

    public static VideoViewHolder.VisibilityListener create(VideoPagePresenter presenter, VideoViewHolder.VisibilityListener listener) {
        return new VisibilityForwarder(presenter, listener);
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        // A click that ends a drag is swallowed once
        if (presenter.dragging) {
            presenter.dragging = false;
        } else {
            // The wrapped listener is called without a null check, so it must be set before this
            // forwarder is created. The event is posted after that listener has run.
            listener.onVisibilityChanged(isVisible);
            CafeBusHelper.CafeBusRegistrar.post(new MootMediaViewerDialog.VisibilityEvent(View.GONE));
        }
    }
}
