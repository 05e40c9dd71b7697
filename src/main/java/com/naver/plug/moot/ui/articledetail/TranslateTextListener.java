/*
 * Success callback for a single comment's translation, started by translateComment with that
 * comment's TranslationState.
 */
package com.naver.plug.moot.ui.articledetail;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class TranslateTextListener implements Response.Listener {

    private final ArticleDetailAdapter adapter;
    private final ArticleDetailAdapter.TranslationState state;

    private TranslateTextListener(ArticleDetailAdapter adapter, ArticleDetailAdapter.TranslationState state) {
        this.adapter = adapter;
        this.state = state;
    }

    public static Response.Listener create(ArticleDetailAdapter adapter, ArticleDetailAdapter.TranslationState state) {
        return new TranslateTextListener(adapter, state);
    }

    @Override
    public void onResponse(Object response) {
        final MootResponses.MootTranslateText translation = (MootResponses.MootTranslateText) response;

        // Ends the progress shown when the request began.
        adapter.hideLoading();
        state.expanded = true;
        // A missing result is stored as "", so the row expands with empty text and the next tap
        // asks again.
        state.translatedText = translation.data == null ? "" : translation.data;
        adapter.notifyDataSetChanged();
    }
}
