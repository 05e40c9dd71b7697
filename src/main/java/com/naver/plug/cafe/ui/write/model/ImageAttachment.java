/*
 * Photo attachment. The upload result fields stay null and zero until they are filled in.
 */
package com.naver.plug.cafe.ui.write.model;

import android.net.Uri;

/**
 * An attached photo; url, width and height are set once it is uploaded.
 */
public class ImageAttachment extends Attachment {
    public String url;
    public int width;
    public int height;

    public ImageAttachment(Uri uri) {
        super(uri);
    }
}
