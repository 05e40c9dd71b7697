/*
 * Error callback for the video play-key request. Whatever PlugError arrives, it shows the holder's
 * error view with the generic unable-to-load-videos message.
 */
package com.naver.plug.moot.ui.mediaviewer.holder;

import android.content.Context;

import com.naver.glink.android.sdk.R;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootErrorCallback;

final class VideoErrorListener implements MootErrorCallback {
    private final VideoViewHolder holder;
    private final Context context;

    private VideoErrorListener(VideoViewHolder holder, Context context) {
        this.holder = holder;
        this.context = context;
    }

    public static MootErrorCallback create(VideoViewHolder holder, Context context) {
        return new VideoErrorListener(holder, context);
    }

    @Override
    public void onError(PlugError error) {
        // The error's own details are not shown; context only supplies the localized string.
        holder.showError(context.getString(R.string.unable_load_videos));
    }
}
