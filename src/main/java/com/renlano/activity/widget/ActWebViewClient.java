package com.renlano.activity.widget;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renlano.activity.utils.Logger;

/**
 * The web client of the browser: pages written for a bridge that is injected on demand load
 * https://__bridge_loaded__/ to ask for it; here the bridge is always there, so that load is
 * dropped.
 */
class ActWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return isBridgeUrl(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return isBridgeUrl(request.getUrl().toString());
    }

    private boolean isBridgeUrl(String url) {
        if (url != null && url.startsWith("https://__bridge_loaded__")) {
            Logger.info("bridge loaded: " + url);
            return true;
        }
        return false;
    }
}
