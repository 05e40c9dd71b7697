/*
 * Exposes a count and items by position, and calls its one listener's onDataChanged when the items
 * change so the viewer can refresh.
 */
package com.naver.plug.moot.ui.mediaviewer.adapter;

import com.naver.plug.moot.api.response.MootResponses;

/**
 * The media the lounge viewer pages through; a paging source reports new items to its listener.
 */
public interface PagedDataSource {

    void setListener(PagedDataListener listener);

    int getCount();

    MootResponses.MootMediaResponse.Data getItem(int position);

    interface PagedDataListener {
        void onDataChanged();
    }
}
