/*
 * Success callback for the post translation request started by loadComments.
 */
package com.naver.plug.moot.ui.articledetail;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class TranslatePostListener implements Response.Listener {

    private final ArticleDetailAdapter adapter;

    private TranslatePostListener(ArticleDetailAdapter adapter) {
        this.adapter = adapter;
    }

    public static Response.Listener create(ArticleDetailAdapter adapter) {
        return new TranslatePostListener(adapter);
    }

    @Override
    public void onResponse(Object response) {
        // Cleared first so a later loadComments is no longer blocked.
        adapter.translateRequest = null;
    
        adapter.detailData.setTranslation((MootResponses.MootTranslatePost) response);
        // Shows the new translation over the current rows immediately, then refreshes the list.
        adapter.detailData.applyTranslation(adapter.items, true);
        adapter.notifyDataSetChanged();
    }
}
