package com.naver.plug.moot.ui.articledetail;

import android.view.View;

import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;

/**
 * Handles a click by asking the adapter's current detail view to load more comments. A tap does
 * nothing when the adapter has no view, and instances come only from create, since the constructor
 * is private.
 */
final class MoreCommentsClickListener implements View.OnClickListener {

    private final ArticleDetailAdapter adapter;

    private MoreCommentsClickListener(ArticleDetailAdapter adapter) {
        this.adapter = adapter;
    }

    public static View.OnClickListener create(ArticleDetailAdapter adapter) {
        return new MoreCommentsClickListener(adapter);
    }

    @Override
    public void onClick(View v) {
        MootArticleDetailFragmentView detailView = adapter.getDetailView();
        if (detailView != null) {
            detailView.loadMoreComments();
        }
    }
}
