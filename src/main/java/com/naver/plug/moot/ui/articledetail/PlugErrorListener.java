/*
 * Error callback for the post translation request.
 */
package com.naver.plug.moot.ui.articledetail;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootErrorCallback;

final class PlugErrorListener implements MootErrorCallback {

    private final ArticleDetailAdapter adapter;

    private PlugErrorListener(ArticleDetailAdapter adapter) {
        this.adapter = adapter;
    }

    public static MootErrorCallback create(ArticleDetailAdapter adapter) {
        return new PlugErrorListener(adapter);
    }

    @Override
    public void onError(PlugError error) {
        // Clears the pending request so loadComments can try again; the adapter's rows are left
        // unchanged.
        adapter.translateRequest = null;
    }
}
