/*
 * Supplies the viewer's media by position, from 0 to getCount minus one; a paging source calls its
 * listener's onDataChanged when new items arrive.
 */
package com.naver.plug.cafe.ui.mediaviewer.source;

import com.naver.plug.cafe.api.response.ArticleMedia;

/**
 * The media the cafe viewer pages through; a paging source reports new items to its listener.
 */
public interface ArticleMediaProvider {

    void setListener(Listener listener);

    int getCount();

    ArticleMedia getMedia(int position);

    interface Listener {
        void onDataChanged();
    }
}
