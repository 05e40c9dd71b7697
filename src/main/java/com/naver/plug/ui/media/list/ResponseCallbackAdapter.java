/*
 * Adapts a media viewer's provider listener to the data source's result callback, so the viewer is
 * told its data changed whenever a page loads.
 */
package com.naver.plug.ui.media.list;

import com.naver.plug.cafe.api.response.CafeRequestResult;
import com.naver.plug.cafe.ui.mediaviewer.source.ArticleMediaProvider;
import com.naver.plug.core.api.PlugError;

final class ResponseCallbackAdapter implements MediaDataSource.ResponseListener {
    private final ArticleMediaProvider.Listener owner;

    private ResponseCallbackAdapter(ArticleMediaProvider.Listener owner) {
        this.owner = owner;
    }

    public static MediaDataSource.ResponseListener create(ArticleMediaProvider.Listener owner) {
        return new ResponseCallbackAdapter(owner);
    }

    @Override
    public void onResult(CafeRequestResult response, PlugError error) {
        // A null response carries an error and is dropped, so the viewer hears only about
        // successful loads.
        if (response != null) {
            owner.onDataChanged();
        }
    }
}
