/*
 * Second step of video playback: once the play-key request succeeds, it builds a video-URL request
 * from the video id and the returned key and runs it. From the URL response it keeps only sources
 * whose encoding is complete and whose source string is non-empty. If any remain, it feeds the
 * first one to the holder's video view with autoplay on, hides the data alert and requests the
 * video info. If none remain, or the response has no list, it shows the holder's encoding layout.
 */
package com.naver.plug.moot.ui.mediaviewer.holder;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;

import com.android.volley.Response;
import com.naver.plug.cafe.util.StringUtils;
import com.naver.plug.cafe.util.UriUtils;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.request.video.Items;
import com.naver.plug.moot.api.request.video.VideoRequestFactory;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.video.VideoUrl;

import java.util.ArrayList;
import java.util.List;

final class VideoKeyResponseListener implements Response.Listener<MootResponses.MootVideoPlayKey> {
    private final VideoViewHolder holder;
    private final String videoKey;
    private final Context context;

    private VideoKeyResponseListener(VideoViewHolder holder, String videoKey, Context context) {
        this.holder = holder;
        this.videoKey = videoKey;
        this.context = context;
    }

    public static Response.Listener<MootResponses.MootVideoPlayKey> create(VideoViewHolder holder, String videoKey, Context context) {
        return new VideoKeyResponseListener(holder, videoKey, context);
    }

    @Override
    public void onResponse(MootResponses.MootVideoPlayKey response) {
        // response.data must be non-null. When the factory returns a null request, the flow ends
        // silently and neither the error view nor the encoding view is shown.
        final Request<VideoUrl> request = VideoRequestFactory.createVideoUrlRequest(videoKey, response.data.getKey());
        if (request == null) {
            return;
        }

        request.execute(context, new RequestListener() {
            public void handleVideoUrl(@NonNull VideoUrl response) {
                // The base class's onSuccess runs first, before the result is read.
                super.onSuccess(response);
                List<Items.VideoQuality> items;
                if (response.getVideos().getList() != null) {
                    List<VideoUrl.Video.Info> list = response.getVideos().getList();
                    items = new ArrayList<>();
                    // Example: infos [480p still encoding, 720p complete with a source, 1080p
                    // complete with an empty source] keep only 720p, which becomes items[0].
                    for (VideoUrl.Video.Info info : list) {
                        if (info.getEncodingOption().isEncodingComplete() &&
                                StringUtils.isNotEmpty(info.getSource())) {
                            // The encoding option's name fills both label fields. The source URL
                            // is stored as the pending key and is later parsed into the play URI.
                            Items.VideoQuality item = new Items.VideoQuality(info.getEncodingOption().getName(),
                                    info.getEncodingOption().getName(), info.isDefault());
                            item.setPendingKey(info.getSource());

                            items.add(item);
                        }
                    }

                    if (items.size() > 0b0) {
                        // Plays the first completed source kept in items.
                        Uri uri = UriUtils.parse(items.get(0).getPendingKey());
                        // Any exception while setting the URI or autoplay is caught and ignored,
                        // and the info request below is still sent.
                        try {
                            holder.videoView.setVideoURI(uri);
                            holder.videoView.setShouldAutoplay(true);

                            holder.dataAlertLayout.setVisibility(View.GONE);
                        } catch (Exception e) {
                        }

                        // Video info is requested only when at least one playable source was
                        // found.
                        holder.loadVideoInfo(context, videoKey);
                    } else {
                        // A list with no finished encodings is handled the same way as no list at
                        // all: the encoding notice is shown.
                        holder.encodingLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A response with no list also shows the encoding notice.
                    holder.encodingLayout.setVisibility(View.VISIBLE);
                }
            }

            // The request hands back the base response type, and this method casts it to VideoUrl,
            // so the request built above must deliver that type.
            @Override
            public void onSuccess(@NonNull com.naver.plug.core.api.Response response) {
                handleVideoUrl((VideoUrl) response);
            }
        });
    }

}
