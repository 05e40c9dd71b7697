/*
 * Defines a viewer page. The viewer takes the page's view, binds an item along with where the
 * viewer was opened from, and calls onPause and release on it.
 */
package com.naver.plug.moot.ui.mediaviewer.holder;

import android.content.Context;
import android.view.View;

import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.ui.dialog.MootMediaViewerDialog;

/**
 * One page of the lounge media viewer.
 */
public interface MediaViewHolder {

    View getView();

    /**
     * @param topItem true for the page on screen, false for a page the viewer moved away from
     */
    void bind(Context context, MootMediaViewerDialog.From from, MootResponses.MootMediaResponse.Data item, boolean topItem);

    void release();

    void onPause();
}
