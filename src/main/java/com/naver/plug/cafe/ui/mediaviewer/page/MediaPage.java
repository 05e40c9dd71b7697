/*
 * A page of the cafe media viewer: the viewer takes its view, binds it to one media and to where
 * the viewer was opened from, and calls recycle and onPause on it.
 */
package com.naver.plug.cafe.ui.mediaviewer.page;

import android.content.Context;
import android.view.View;

import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.ui.dialog.MediaViewerDialog;

/**
 * One page of the cafe media viewer.
 */
public interface MediaPage {

    View getView();

    /**
     * @param isVisible true for the page on screen, false for a page the viewer moved away from
     */
    void bind(Context context, MediaViewerDialog.From from, ArticleMedia media, boolean isVisible);

    void recycle();

    void onPause();
}
