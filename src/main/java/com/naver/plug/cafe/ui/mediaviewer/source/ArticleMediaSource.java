/*
 * Serves media from a list given at construction, by position, with getCount equal to the list
 * size. setListener stores nothing, and getMedia returns null for an out-of-range index instead of
 * throwing.
 */
package com.naver.plug.cafe.ui.mediaviewer.source;

import com.naver.plug.cafe.api.response.ArticleMedia;

import java.util.List;

/**
 * 직접 지정한 리스트에 있는 {@link ArticleMedia}만 보여주는 {@link ArticleMediaProvider}다.
 */
public class ArticleMediaSource implements ArticleMediaProvider {

    private final List<ArticleMedia> mediaList;

    public ArticleMediaSource(List<ArticleMedia> mediaList) {
        // The list is kept as passed in; the shown code does not copy it.
        this.mediaList = mediaList;
    }

    @Override
    public void setListener(Listener listener) {
    }

    @Override
    public int getCount() {
        return mediaList.size();
    }

    @Override
    public ArticleMedia getMedia(int n) {
        if (n < 0 || n >= mediaList.size()) {
            return null;
        }

        return mediaList.get(n);
    }
}
