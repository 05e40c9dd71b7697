/*
 * Relays model responses to the media viewer's paged data listener as data-change events. Only
 * successful responses are passed on. An error arrives with a null response and is not forwarded,
 * so the viewer keeps its current items.
 */
package com.naver.plug.ui.media.moot;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.ui.mediaviewer.adapter.PagedDataSource;

/**
 * 데이터 로딩 이벤트 전달자: 화면 modal 처리용
 */

final class ResponseForwarder implements MediaListModel.ResponseListener {

    private final PagedDataSource.PagedDataListener listener;

    private ResponseForwarder(PagedDataSource.PagedDataListener listener) {
        this.listener = listener;
    }

    public static MediaListModel.ResponseListener create(PagedDataSource.PagedDataListener listener) {
        return new ResponseForwarder(listener);
    }

    @Override
    public void onResponse(MootResponses.MootMediaResponse mootMediaResponse, PlugError error) {
        if (mootMediaResponse != null) {
            listener.onDataChanged();
        }
    }
}
