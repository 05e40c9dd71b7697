/*
 * Handles a tap on a video thumbnail by asking the holder to notify its listener with true. That
 * starts the network-checked play path, including the Wi-Fi data alert check.
 */
package com.naver.plug.moot.ui.mediaviewer.holder;

import android.view.View;

final class PlayClickListener implements View.OnClickListener {
    private final VideoViewHolder viewHolder;

    private PlayClickListener(VideoViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    public static View.OnClickListener create(VideoViewHolder viewHolder) {
        return new PlayClickListener(viewHolder);
    }

    @Override
    public void onClick(View v) {
        viewHolder.notifyListener(true);
    }
}
