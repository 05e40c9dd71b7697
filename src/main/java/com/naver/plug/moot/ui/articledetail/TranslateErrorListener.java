/*
 * Handles a failed translate request: it ends the adapter's loading state and shows the error
 * message as a short toast. Instances come only from create.
 */
package com.naver.plug.moot.ui.articledetail;

import android.widget.Toast;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootErrorCallback;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;

/**
 * A comment translation failed: the loading ends and the error is told; the next tap asks again.
 */
final class TranslateErrorListener implements MootErrorCallback {

    private final ArticleDetailAdapter adapter;

    private TranslateErrorListener(ArticleDetailAdapter adapter) {
        this.adapter = adapter;
    }

    public static MootErrorCallback create(ArticleDetailAdapter adapter) {
        return new TranslateErrorListener(adapter);
    }

    @Override
    public void onError(PlugError error) {
        // Loading is hidden before the view check, so it ends even when the view is gone.
        adapter.hideLoading();
        MootArticleDetailFragmentView detailView = adapter.getDetailView();
        // Without a detail view there is no context for the toast, so the message is dropped.
        if (detailView != null) {
            Toast.makeText(detailView.getContext(), error.errorMessage, Toast.LENGTH_SHORT).show();
        }
    }
}
