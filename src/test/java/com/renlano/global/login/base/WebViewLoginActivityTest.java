/*
 * Drives WebViewLoginActivity hosting FragmentWebViewLogin under Robolectric and checks what it
 * loads and how it finishes. No page is fetched. Instead, tests call the WebViewClient held by the
 * WebView's shadow directly, as if the WebView had reported a redirect, an error or an HTTP
 * status. They then read the activity's result and the WebView's visibility.
 */
package com.renlano.global.login.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebViewLoginActivityTest {
    private WebViewLoginActivity mScreen;
    private WebView mWebView;

    @Before
    public void setUp() {
        // loginLoadUrl is the page the screen loads and headTitle its title; both travel in the
        // Bundle given to createIntent.
        Bundle args = new Bundle();
        args.putString("loginLoadUrl", "http://127.0.0.1:18380/infiplay/login");
        args.putString("headTitle", "InfiPlay");
        Intent intent = WebViewLoginActivity.createIntent(RuntimeEnvironment.getApplication(), FragmentWebViewLogin.class, args);
        // setup() runs the whole create, start and resume sequence, so the page is already
        // requested when each test begins.
        mScreen = Robolectric.buildActivity(WebViewLoginActivity.class, intent).setup().get();
        // Looked up by resource name; getIdentifier gives 0 for an unknown name, and findViewById
        // then returns null.
        mWebView = mScreen.findViewById(mScreen.getResources().getIdentifier("global_mail_ru_login_view", "id", mScreen.getPackageName()));
    }

    /**
     * Builds a request in which only the URL and the main-frame flag vary; everything else is a
     * plain GET with no headers.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    @Test
    public void loadsThePageAndReturnsTheCallbackUrl() {
        assertEquals("http://127.0.0.1:18380/infiplay/login", shadowOf(mWebView).getLastLoadedUrl());
        String callback = "https://infiplay.com/oauth/callNative?id=1&fauth=t&login=dave";
        // The String overload is called; true means the screen handled the callback URL itself
        // instead of letting the WebView load it.
        assertTrue(shadowOf(mWebView).getWebViewClient().shouldOverrideUrlLoading(mWebView, callback));
        assertTrue(mScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mScreen).getResultCode());
        // The whole callback URL, query included, is handed back under redirectUrl.
        assertEquals(callback, shadowOf(mScreen).getResultIntent().getStringExtra("redirectUrl"));
    }

    @Test
    public void backWalksThePageHistoryThenCancels() {
        ShadowWebView web = shadowOf(mWebView);
        // With page history, back goes back one page and leaves the screen open.
        web.setCanGoBack(true);
        mScreen.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        // With no history left, back cancels the screen instead.
        mScreen.onBackPressed();
        assertTrue(mScreen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mScreen).getResultCode());
    }

    @Test
    public void aServerErrorShowsTheRetryView() {
        // An error on the page itself hides the WebView so the retry view is what remains.
        shadowOf(mWebView).getWebViewClient().onReceivedError(mWebView, -2, "no answer", "http://127.0.0.1:18380/infiplay/login");
        assertEquals(View.GONE, mWebView.getVisibility());
        View retry = mScreen.findViewById(mScreen.getResources().getIdentifier("global_warm_net_retry", "id", mScreen.getPackageName()));
        // Tapping retry brings the WebView back.
        retry.performClick();
        assertEquals(View.VISIBLE, mWebView.getVisibility());
    }

    @Test
    public void onlyThePageItselfAnswering404ShowsTheRetryView() {
        WebResourceResponse notFound = new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null);
        shadowOf(mWebView).getWebViewClient().onReceivedHttpError(mWebView,
                request("http://127.0.0.1:18380/infiplay/logo.png", false), notFound);
        assertEquals(View.VISIBLE, mWebView.getVisibility());
        shadowOf(mWebView).getWebViewClient().onReceivedHttpError(mWebView,
                request("http://127.0.0.1:18380/infiplay/login", true), notFound);
        assertEquals(View.GONE, mWebView.getVisibility());
    }
}
