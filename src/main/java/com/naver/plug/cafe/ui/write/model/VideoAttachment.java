package com.naver.plug.cafe.ui.write.model;

import android.net.Uri;

/**
 * An attached video: vid is the uploaded video's id, videoUri its thumbnail image.
 */
public class VideoAttachment extends Attachment {
    public String vid;
    public Uri videoUri;

    public VideoAttachment(Uri uri, String vid, Uri videoUri) {
        super(uri);
        this.vid = vid;
        this.videoUri = videoUri;
    }
}
