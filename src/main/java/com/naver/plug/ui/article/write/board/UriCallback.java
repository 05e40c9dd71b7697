/*
 * Passes the URI from the image-resize task straight to BoardController.handleUri, with no other
 * state than the controller it was created for.
 */
package com.naver.plug.ui.article.write.board;

import android.net.Uri;

import com.naver.plug.cafe.ui.write.ImageResizeTask;

final class UriCallback implements ImageResizeTask.OnUriReadyListener {
    private final BoardController owner;

    private UriCallback(BoardController owner) {
        this.owner = owner;
    }

    public static ImageResizeTask.OnUriReadyListener create(BoardController owner) {
        return new UriCallback(owner);
    }

    @Override
    public void onReady(Uri uri) {
        owner.handleUri(uri);
    }
}
