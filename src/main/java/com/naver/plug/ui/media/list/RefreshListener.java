/*
 * Holds the presenter it was created for and forwards each onRefresh to that presenter's load.
 * Instances come only from create, because the constructor is private.
 */
package com.naver.plug.ui.media.list;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A swipe on the grid loads it again from the first page.
 */
final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final MediaListPresenter presenter;

    private RefreshListener(MediaListPresenter presenter) {
        this.presenter = presenter;
    }

    public static SwipeRefreshLayout.OnRefreshListener create(MediaListPresenter presenter) {
        return new RefreshListener(presenter);
    }

    @Override
    public void onRefresh() {
        presenter.load();
    }
}
