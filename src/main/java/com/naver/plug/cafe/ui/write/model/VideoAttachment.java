/*
 * Video attachment. Its inherited uri and videoUri start as the same value, and vid stays null
 * until an upload sets it.
 */
package com.naver.plug.cafe.ui.write.model;

import android.net.Uri;

/**
 * An attached video: videoUri is its image (a local video gives its own frame), vid the uploaded video's id.
 */
public class VideoAttachment extends Attachment {
    public Uri videoUri;
    public String vid;

    public VideoAttachment(Uri videoUri) {
        // Both fields get the same Uri here; each can be reassigned separately later.
        super(videoUri);
        this.videoUri = videoUri;
    }
}
