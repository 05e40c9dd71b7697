/*
 * Shows a cafe article as its web page. The WebView comes from the inflated layout, loads the
 * article's page each time the view is attached, and stops loading when it is detached.
 */
package com.naver.plug.ui.article.detail.cafe;

import android.content.Context;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.ui.base.FragmentView;

/**
 * 카페 글 상세입니다: 글의 웹 페이지를 WebView 로 보여 줍니다.
 */
public class CafeWebViewArticleDetailFragmentView extends FragmentView {

    private final WebView webView;
    private final int articleId;

    public static CafeWebViewArticleDetailFragmentView newInstance(Context context, int articleId) {
        return new CafeWebViewArticleDetailFragmentView(context, articleId);
    }

    private CafeWebViewArticleDetailFragmentView(Context context, int articleId) {
        super(context);
        this.articleId = articleId;
        LayoutInflater.from(context).inflate(R.layout.plug_fragment_cafe_webview_article_detail, this, true);
        findViewById(R.id.article_web_back).setOnClickListener(v -> PlugFragmentManager.getInstance().popBackStack());
        webView = findViewById(R.id.article_web_view);
        // With a client set, links followed inside the page open in this WebView instead of being
        // passed to another app.
        webView.setWebViewClient(new WebViewClient());
    }

    /**
     * @return 글 페이지의 주소
     */
    private static String articleUrl(int articleId) {
        // For article 42 this gives the API host, then /cafe/, the community id and
        // /articles/42/page.
        return SdkConfig.getInstance().hosts.apiHost + "/cafe/" + SdkConfig.getCommunityId() + "/articles/" + articleId + "/page";
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        webView.loadUrl(articleUrl(articleId));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping here ends a page load that is still running once the screen is gone.
        webView.stopLoading();
        super.onDetachedFromWindow();
    }
}
