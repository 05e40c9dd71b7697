/*
 * Base of the article's attachments: it carries just the Uri, and the subclasses add what their
 * upload yields.
 */
package com.naver.plug.cafe.ui.write.model;

import android.net.Uri;

/**
 * A photo or video attached to an article: uri is the local file or the remote address.
 */
public class Attachment {
    public Uri uri;

    public Attachment(Uri uri) {
        this.uri = uri;
    }
}
