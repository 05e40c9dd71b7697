/*
 * Shows the community home page in a WebView and reloads it on every attach; loading stops on
 * detach. Every link followed inside the page goes through openArticle. An article link opens the
 * native article detail screen instead, and any other link loads in the WebView as usual.
 */
package com.naver.plug.ui.samsung;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.ui.tabs.MediaTabs;
import com.naver.plug.ui.base.FragmentView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 삼성 빌드에서 배너 탭 자리에 보이는 커뮤니티 홈입니다. 홈 페이지를 WebView 로 보여 주고,
 * 페이지 안의 글 링크(".../articles/{글 번호}")는 글 상세 화면으로 엽니다.
 */
public class SamsungHomeFragmentView extends FragmentView {

    /**
     * find matches this anywhere in the path. For example, "/cafe/7/articles/123" gives article
     * number 123, while "/cafe/7/home" does not match.
     */
    private static final Pattern ARTICLE_LINK = Pattern.compile("/articles/(\\d+)");

    private final WebView webView;

    public static SamsungHomeFragmentView newInstance(Context context) {
        return new SamsungHomeFragmentView(context);
    }

    private SamsungHomeFragmentView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.plug_fragment_samsung_home, this, true);
        webView = findViewById(R.id.samsung_home_web_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true cancels the WebView load; returning false lets the page navigate.
                return openArticle(request.getUrl());
            }
        });
    }

    /**
     * @return 글 링크라서 글 상세를 열었으면 true
     */
    static boolean openArticle(Uri url) {
        // String.valueOf turns a null path into "null", which never matches, so such URLs load
        // normally.
        Matcher article = ARTICLE_LINK.matcher(String.valueOf(url.getPath()));
        if (!article.find()) {
            return false;
        }
        MediaTabs.showArticleDetail(Integer.parseInt(article.group(1)));
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The URL is built from the API host and the community id, followed by "/home".
        webView.loadUrl(SdkConfig.getInstance().hosts.apiHost + "/cafe/" + SdkConfig.getCommunityId() + "/home");
    }

    @Override
    protected void onDetachedFromWindow() {
        webView.stopLoading();
        super.onDetachedFromWindow();
    }
}
