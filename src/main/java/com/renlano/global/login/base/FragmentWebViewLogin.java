/*
 * Shows a login web page inside a fragment and turns its navigation into an activity result. The
 * page address and toolbar title come from the fragment arguments. Cookies are cleared before the
 * first load. A WebViewClient then watches every navigation: a success or native-callback address
 * ends the fragment with RESULT_OK and the full address under "redirectUrl", two fixed addresses
 * open in an outside app, and anything else loads normally. Main-frame load failures swap the page
 * for a retry panel, and leaving with no page history ends with RESULT_CANCELED.
 */
package com.renlano.global.login.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.annotaion.ViewMapping;
import com.renlano.global.base.util.Logger;
import com.renlano.global.base.ui.BaseFragment;
import com.renlano.global.base.ui.view.SdkHeadTitleView;

public class FragmentWebViewLogin extends BaseFragment {

    @ViewMapping(str_ID = "global_mail_ru_login_view", type = "id")
    WebView webView;

    @ViewMapping(str_ID = "global_mail_ru_view_progress", type = "id")
    ProgressBar progressBar;

    @ViewMapping(str_ID = "global_mail_ru_title", type = "id")
    SdkHeadTitleView titleView;

    @ViewMapping(str_ID = "global_warm_net_error", type = "id")
    ConstraintLayout netErrorLayout;

    @ViewMapping(str_ID = "global_warm_net_retry", type = "id")
    Button retryButton;

    @ViewMapping(str_ID = "global_warm_net_hint", type = "id")
    TextView hintText;

    /**
     * Page address from the "loginLoadUrl" argument; it stays null when no arguments bundle was
     * passed.
     */
    private String loadUrl;
    private String headTitle;

    @Override
    protected String getLayoutId() {
        return "global_fragment_mail_ru_login";
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web page history, so a user who followed links inside the login
        // flow returns page by page; only when no history is left does it cancel the whole login.
        if(webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
        cancelLogin();
    }

    @Override
    protected void onInitData() {
        Bundle bundle = getArguments();
        if(bundle != null) {
            // These arguments have to be read before onInitView runs, because the toolbar title
            // and the first page load use them.
            loadUrl = bundle.getString("loginLoadUrl");
            headTitle = bundle.getString("headTitle");
        }
    }

    @Override
    protected void onInitView() {
        initToolbar();
        initWebView();
        initRetry();
    }

    private void initToolbar() {
        titleView.setLeftVisibility(View.VISIBLE);
        titleView.setTitleText(headTitle);
        titleView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener(){
            @Override
            public void clickNavBack() {
                // The toolbar back arrow shares the hardware back logic, including stepping back
                // through the page history.
                onBackPressed();
            }

            @Override
            public void clickNavClose() {
                // Close skips the page history and cancels at once.
                cancelLogin();
            }
        });
    }

    private void openExternal(Uri uri){
        // Hands the address to whichever app handles ACTION_VIEW, such as a browser, while the
        // login page itself stays where it was.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void onRetryClick(View view) {
        // Reloads the page that failed and shows the web view again; if the load fails once more,
        // the error callbacks bring the retry panel back.
        webView.reload();
        showWebView();
    }

    // 登录成功，把回调地址返回给调用方
    private void finishWithRedirect(String redirectUrl) {
        Intent intent = new Intent();
        // The full address goes back unparsed, query string included, so whatever the page
        // appended to it reaches the caller intact.
        intent.putExtra("redirectUrl", redirectUrl);
        // The result is set on the hosting activity, since the activity result, not the fragment,
        // carries the outcome back to whoever started it.
        mActivity.setResult(Activity.RESULT_OK, intent);
        finishSelf();
    }

    private void initRetry() {
        // Both texts are looked up by resource name at runtime through ResourceUtil.
        retryButton.setText(ResourceUtil.getString(mActivity, "global_lib_retry"));
        hintText.setText(ResourceUtil.getString(mActivity, "global_lib_warm_prompt_hint"));
        retryButton.setOnClickListener((view -> {
            onRetryClick(view);
        }));
    }

    private void initWebView() {
        // Cookies are wiped before any page loads, so a session left behind by an earlier login
        // cannot sign the user in automatically.
        clearCookies();
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        // Wide viewport together with overview mode shrinks pages laid out for a wider screen so
        // they fit the device width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadsImagesAutomatically(true);
        // Nothing typed into the login form is kept by the WebView, and LOAD_NO_CACHE makes every
        // page come fresh from the network.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(false);
        webSettings.setJavaScriptEnabled(true);

        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                // The progress bar is visible from page start to page finish; the WebChromeClient
                // below sets how full it is.
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(webView, url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Unlike the request-based overload, this one switches to the retry panel without
                // checking which frame failed.
                super.onReceivedError(view, errorCode, description, failingUrl);
                showError();
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Logger.w2("-FragmentWebViewLogin-onReceivedError : " + error.getDescription() + error.getErrorCode());
                // Only a failure of the main document hides the page; a broken image or script in
                // a subresource is logged and otherwise ignored.
                if(request != null && request.isForMainFrame()) {
                    showError();
                    return;
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                int statusCode = errorResponse.getStatusCode();
                // Only 404 and 500 on the main document count as failures; a 403 or 502, or any
                // error on a subresource, is just logged and the page stays shown.
                if (request != null && request.isForMainFrame() && (404 == statusCode || 500 == statusCode)) {
                    showError();
                }
                Logger.w2("-FragmentWebViewLogin-statusCode : " + statusCode);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if(request != null && request.getUrl() != null) {
                        Logger.i("-FragmentWebViewLogin-newApi url = " + request.getUrl().toString());
                        // Success addresses are matched by prefix, so the success page followed by
                        // something like "?code=abc" still ends the login; returning true stops
                        // the WebView from loading it.
                        if (request.getUrl().toString().startsWith("https://connect.mail.ru/oauth/success.html")
                                || request.getUrl().toString().startsWith("https://infiplay.com/oauth/callNative")) {
                            finishWithRedirect(request.getUrl().toString());
                            return true;
                        } else if ("http://e.mail.ru/cgi-bin/passremind".equals(request.getUrl().toString())
                                || "https://infiplay.com/".equals(request.getUrl().toString())) {
                            // The two external links are compared for exact equality, so the same
                            // address with a query string added loads inside the WebView instead.
                            openExternal(request.getUrl());
                            return true;
                        }
                    }
                    return super.shouldOverrideUrlLoading(view, request);
                } else {
                    if ("http://e.mail.ru/cgi-bin/passremind".equals(request.getUrl().toString())
                            || "https://infiplay.com/".equals(request.getUrl().toString())) {
                        openExternal(request.getUrl());
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, request);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Logger.w2("-FragmentWebViewLogin-oldApi url = " + url);
                // Same rules as the request-based overload, for the String form of this callback;
                // an empty address skips both checks and loads by default.
                if(!TextUtils.isEmpty(url)) {
                    if (url.startsWith("https://connect.mail.ru/oauth/success.html")
                            || url.startsWith("https://infiplay.com/oauth/callNative")) {
                        finishWithRedirect(url);
                        return true;
                    } else if ("http://e.mail.ru/cgi-bin/passremind".equals(url)
                            || "https://infiplay.com/".equals(url)) {
                        openExternal(Uri.parse(url));
                        return true;
                    }
                }

                return super.shouldOverrideUrlLoading(webView, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100 and fills the bar that is shown between page
                // start and finish.
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
        Logger.i("-FragmentWebViewLogin-loadUrl: " + loadUrl);
        // First page load; every later navigation passes through the client set above.
        webView.loadUrl(loadUrl);
    }

    private void showError() {
        // The error panel and the web view are shown one at a time, and showWebView reverses this
        // swap.
        netErrorLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    private void showWebView() {
        netErrorLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    private void clearCookies(){
        // CookieSyncManager.getInstance only works after createInstance, so these two calls must
        // keep this order.
        CookieSyncManager.createInstance(mActivity);
        CookieSyncManager.getInstance().startSync();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On newer levels the removal runs asynchronously, and the null callback means nothing
            // waits for it to finish.
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            CookieManager.getInstance().removeAllCookie();
        }
    }

    //取消登录
    private void cancelLogin() {
        // Cancellation still sends an empty intent, so callers see RESULT_CANCELED with no
        // "redirectUrl" extra.
        Intent intent = new Intent();
        mActivity.setResult(Activity.RESULT_CANCELED, intent);
        finishSelf();
    }
}
