/*
 * AllMediaFragmentView drives the lifecycle calls. It calls initViews once in newInstance, start
 * and stop on window attach and detach, load on retry, and onShow when the tab is picked again.
 * Grid adapters call onMediaClick for a short tap and onArticleClick for a long tap, with one
 * overload per backend item type.
 */
package com.naver.plug.ui.media;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.moot.api.response.MootResponses;

/**
 * Drives AllMediaFragmentView: MediaListPresenter for the cafe, AllMediaPresenter for a lounge.
 */
public interface MediaPresenter {

    /** Adds the header, the adapter, the swipe refresh and the buttons. */
    void initViews();

    void start();

    void stop();

    /** Loads the list again from the first page. */
    void load();

    void onShow();

    void onMediaClick(ArticleMedia media);

    void onMediaClick(MootResponses.MootMediaResponse.Data item);

    void onArticleClick(ArticleMedia media);

    void onArticleClick(MootResponses.MootMediaResponse.Data item);

    void selectMedia(ArticleMedia media);

    void selectMedia(MootResponses.MootMediaResponse.Data item);

    ListView getListView();

    ListAdapter getListAdapter();

    void logSceneEnter();

    void logWriteClick();
}
