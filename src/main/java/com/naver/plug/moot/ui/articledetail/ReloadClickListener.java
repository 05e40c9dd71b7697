/*
 * Click handler that asks the detail view to reload, used on rows whose content type is not
 * supported.
 */
package com.naver.plug.moot.ui.articledetail;

import android.view.View;

import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;

final class ReloadClickListener implements View.OnClickListener {

    private final ArticleDetailAdapter adapter;

    private ReloadClickListener(ArticleDetailAdapter adapter) {
        this.adapter = adapter;
    }

    public static View.OnClickListener create(ArticleDetailAdapter adapter) {
        return new ReloadClickListener(adapter);
    }

    @Override
    public void onClick(View v) {
        // The view is held weakly by the adapter, so the click does nothing once it is gone.
        MootArticleDetailFragmentView detailView = adapter.viewRef.get();
        if (detailView != null) {
            detailView.reload();
        }
    }
}
