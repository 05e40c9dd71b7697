/*
 * Gates video loading on network state. With no connection it shows an alert dialog and loads
 * nothing. When the flag passed in is true and the device is not on Wi-Fi, it reveals the holder's
 * data alert instead. Otherwise it asks the holder to load the play key for the stored video id.
 */
package com.naver.plug.moot.ui.mediaviewer.holder;

import android.content.Context;
import android.view.View;

import com.naver.glink.android.sdk.R;
import com.naver.plug.core.network.NetworkUtils;
import com.naver.plug.ui.dialog.AlertDialogFragmentView;

final class NetworkCheckListener implements VideoViewHolder.VisibilityListener {
    private final VideoViewHolder holder;
    private final Context context;
    private final String videoKey;

    private NetworkCheckListener(VideoViewHolder holder, Context context, String videoKey) {
        this.holder = holder;
        this.context = context;
        this.videoKey = videoKey;
    }

    public static VideoViewHolder.VisibilityListener create(VideoViewHolder holder, Context context, String videoId) {
        return new NetworkCheckListener(holder, context, videoId);
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        // The connection check runs first and ignores the flag, so even a confirmed data alert
        // cannot load while offline.
        if (!NetworkUtils.isConnected(context)) {
            AlertDialogFragmentView.newInstance(context, context.getString(R.string.internet_not_connected_error))
                    .show();
            return;
        }

        // Passing false skips the Wi-Fi test and goes straight to loading.
        if (isVisible && !NetworkUtils.isWifiConnected(context)) {
            holder.dataAlertLayout.setVisibility(View.VISIBLE);
        } else {
            holder.loadVideoKey(context, videoKey);
        }
    }
}
