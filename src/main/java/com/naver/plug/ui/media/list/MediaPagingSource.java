/*
 * Exposes a MediaModel to the media viewer as an ArticleMediaProvider. Counts and items are read
 * live from the shared data source, so reading near the end triggers its next-page fetch. The
 * viewer's change listener is bridged onto the data source's result callbacks.
 */
package com.naver.plug.ui.media.list;

import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.ui.mediaviewer.source.ArticleMediaProvider;
import com.naver.plug.ui.media.MediaModel;

public class MediaPagingSource implements ArticleMediaProvider {
    private final MediaModel dataSource;
    private MediaDataSource.ResponseListener listener;

    public MediaPagingSource(MediaModel dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public int getCount() {
        return dataSource.getCount();
    }

    @Override
    public ArticleMedia getMedia(int position) {
        return dataSource.getArticleMedia(position);
    }

    @Override
    public void setListener(Listener listener) {
        // The earlier listener is unregistered before the new one is wrapped and added, so this
        // source keeps at most one adapter on the data source; passing null only detaches.
        if (this.listener != null) {
            dataSource.removeListener(this.listener);
            this.listener = null;
        }

        if (listener != null) {
            this.listener = ResponseCallbackAdapter.create(listener);
            dataSource.addListener(this.listener);
        }
    }
}
