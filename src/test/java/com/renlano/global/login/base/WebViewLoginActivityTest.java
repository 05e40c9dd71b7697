package com.renlano.global.login.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewLoginActivityTest {
    private WebViewLoginActivity mScreen;
    private WebView mWebView;

    @Before
    public void setUp() {
        Bundle args = new Bundle();
        args.putString("loginLoadUrl", "http://127.0.0.1:18380/infiplay/login");
        args.putString("headTitle", "InfiPlay");
        Intent intent = WebViewLoginActivity.createIntent(RuntimeEnvironment.getApplication(), FragmentWebViewLogin.class, args);
        mScreen = Robolectric.buildActivity(WebViewLoginActivity.class, intent).setup().get();
        mWebView = mScreen.findViewById(mScreen.getResources().getIdentifier("global_mail_ru_login_view", "id", mScreen.getPackageName()));
    }

    @Test
    public void loadsThePageAndReturnsTheCallbackUrl() {
        assertEquals("http://127.0.0.1:18380/infiplay/login", shadowOf(mWebView).getLastLoadedUrl());
        String callback = "https://infiplay.com/oauth/callNative?id=1&fauth=t&login=dave";
        assertTrue(shadowOf(mWebView).getWebViewClient().shouldOverrideUrlLoading(mWebView, callback));
        assertTrue(mScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mScreen).getResultCode());
        assertEquals(callback, shadowOf(mScreen).getResultIntent().getStringExtra("redirectUrl"));
    }

    @Test
    public void backWalksThePageHistoryThenCancels() {
        ShadowWebView web = shadowOf(mWebView);
        web.setCanGoBack(true);
        mScreen.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        mScreen.onBackPressed();
        assertTrue(mScreen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mScreen).getResultCode());
    }

    @Test
    public void aServerErrorShowsTheRetryView() {
        shadowOf(mWebView).getWebViewClient().onReceivedError(mWebView, -2, "no answer", "http://127.0.0.1:18380/infiplay/login");
        assertEquals(View.GONE, mWebView.getVisibility());
        View retry = mScreen.findViewById(mScreen.getResources().getIdentifier("global_warm_net_retry", "id", mScreen.getPackageName()));
        retry.performClick();
        assertEquals(View.VISIBLE, mWebView.getVisibility());
    }
}
