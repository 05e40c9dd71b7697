/*
 * Exposes a MediaModel as a paged data source for the media viewer, so the viewer reads the same
 * items and count as the list. The viewer's listener is wrapped in a ResponseForwarder and
 * registered on the model, so pages appended by getItem are reported to it.
 */
package com.naver.plug.ui.media.moot;

import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.ui.mediaviewer.adapter.PagedDataSource;
import com.naver.plug.ui.media.MediaModel;

/**
 *  미디어 > All MEdia 데이터 로더
 */
public class MediaDataProvider implements PagedDataSource {
    private final MediaModel model;
    private MediaListModel.ResponseListener listener;

    MediaDataProvider(MediaModel model) {
        this.model = model;
    }

    @Override
    public int getCount() {
        return model.getCount();
    }

    @Override
    public MootResponses.MootMediaResponse.Data getItem(int position) {
        // -1 is the not-found index and maps to no item. Other positions go to the model and may
        // trigger loading the next page.
        if (position == -1) {
            return null;
        }

        return model.getItem(position);
    }

    @Override
    public void setListener(PagedDataSource.PagedDataListener pagedDataListener) {
        // Only one forwarder is kept: the previous one is unregistered first, and passing null
        // just detaches it.
        if(listener != null) {
            model.removeMediaListener(listener);
            listener = null;
        }

        if (pagedDataListener != null) {
            listener = ResponseForwarder.create(pagedDataListener);
            model.addMediaListener(listener);
        }
    }
}
