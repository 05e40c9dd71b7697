/*
 * Serves a caller-supplied list of media items to the viewer by position. It keeps the caller's
 * list reference without copying it, so later changes to that list show through, and it never
 * signals changes to a listener.
 */
package com.naver.plug.moot.ui.mediaviewer.adapter;

import com.naver.plug.moot.api.response.MootResponses;

import java.util.List;

public class MediaListAdapter implements PagedDataSource {
    private final List<MootResponses.MootMediaResponse.Data> items;

    public MediaListAdapter(List<MootResponses.MootMediaResponse.Data> items) {
        this.items = items;
    }

    @Override
    public void setListener(PagedDataListener pagedDataListener) {

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MootResponses.MootMediaResponse.Data getItem(int position) {
        // An out-of-range position, including a negative one, gives null rather than throwing.
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }
}
