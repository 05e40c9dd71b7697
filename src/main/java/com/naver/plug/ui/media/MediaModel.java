/*
 * One interface serves both media backends. The shared calls are the item count, empty state,
 * reload and whether the list holds images or videos. ArticleMedia-typed calls and listeners
 * belong to the cafe side, and MootMediaResponse.Data-typed ones belong to the lounge side. Grid
 * adapters read items by position through it, and presenters register listeners to hear results.
 */
package com.naver.plug.ui.media;

import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.api.response.CafeRequestResult;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.ui.media.list.MediaDataSource;
import com.naver.plug.ui.media.moot.MediaListModel;

/**
 * The data behind the all-media grid: cafe media (ArticleMedia, MediaDataSource) or lounge media
 * (MootMediaResponse.Data, MediaListModel). Each model answers the calls of its own kind.
 */
public interface MediaModel {

    boolean isVideos();

    boolean isImages();

    /**
     * The number of items loaded so far. MediaGridAdapter reads indexes 0 to getCount() - 1 and
     * derives its row count from this.
     */
    int getCount();

    boolean isEmpty();

    void reload();

    // cafe media
    ArticleMedia getArticleMedia(int position);

    int indexOfMedia(ArticleMedia media);

    boolean isMediaLoaded(ArticleMedia media);

    void notifyResult(CafeRequestResult result, PlugError error);

    void addListener(MediaDataSource.ResponseListener listener);

    void removeListener(MediaDataSource.ResponseListener listener);

    // lounge media
    MootResponses.MootMediaResponse.Data getItem(int position);

    int indexOf(MootResponses.MootMediaResponse.Data item);

    boolean isItemLoaded(MootResponses.MootMediaResponse.Data item);

    void notifyListeners(MootResponses.MootMediaResponse response, PlugError error);

    void addMediaListener(MediaListModel.ResponseListener listener);

    void removeMediaListener(MediaListModel.ResponseListener listener);
}
