/*
 * Wraps the web view of AbstractBrower with URL handling, navigation-bar styling and load-failure
 * detection, and reports close, open-outside and background changes through BrowerListener.
 * loadUrl first reads a base64 barStyle query parameter, or a preset picked by the barStyle field
 * when the parameter is absent, decodes it into a NavStyle and pushes position, icons, visibility,
 * progress colour and page background to the inherited setters. Survey pages also get uid, roleid
 * and serverid appended from the stored game user info. With no network the error image is shown
 * instead of loading. The installed WebViewClient and WebChromeClient set isLoadException on
 * failures, and onPageFinished calls loadCorret after 200 ms only if no failure was flagged by
 * then.
 */
package com.renlano.activity.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.renlano.activity.net.ImageCallback;
import com.renlano.activity.net.ImageLoader;
import com.renlano.activity.manager.ResourceManager;
import com.renlano.activity.models.GameUserInfoManager;
import com.renlano.activity.models.NavStyle;
import com.renlano.activity.utils.Base64Utils;
import com.renlano.activity.utils.Logger;
import com.renlano.activity.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Brower extends AbstractBrower {

    /**
     * Receives what the browser does not handle itself: a close request, the current URL to open
     * outside, and every page background passed through setWebBackground.
     */
    public interface BrowerListener {

        void onClose2();

        void onOutBrowerUrl(String url);

        void onBackgroundChanged(String newBackground);

    }

    /**
     * Presets read by getBarStyleFromConfig only when the URL carries no barStyle parameter; any
     * value other than NO_STYLE and ONLY_CLOSE_STYLE falls through to the default preset.
     */
    private static final int NO_STYLE = 0;
    private static final int DEFAULT_STYLE = 1;
    private static final int ONLY_CLOSE_STYLE = 2;

    /**
     * When set, loadUrl passes the URL through checkGameUserInfo before loading.
     */
    private boolean isSurvey; // 是否为调查问卷
    /**
     * Set by loadUrlException on any detected failure and cleared by back, forward and reload; the
     * delayed task in onPageFinished reads it to decide whether to call loadCorret.
     */
    private boolean isLoadException = false;
    /**
     * Last URL given to loadUrl, after survey parameters were appended; reload falls back to it
     * when the web view has no current URL.
     */
    private String mUrl;
    /**
     * One of the three style constants, though setBarStyle accepts any int.
     */
    private int barStyle = DEFAULT_STYLE;
    private BrowerListener mOnBrowerListener;

    public Brower(Context context) {
        this(context, null);
    }

    /**
     * Both shorter constructors chain to the three-argument one, passing -1 as defStyle when none
     * is given.
     */
    public Brower(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public Brower(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private String checkGameUserInfo(String url) {
        String message = "";
        do {
            final String uid = NetworkUtils.getParam(url, "uid");
            final String roleid = NetworkUtils.getParam(url, "roleid");
            final String serverid = NetworkUtils.getParam(url, "serverid");

            Logger.info("activitysdk_log_wpsdk", "checkGameUserInfo url=" + url);
            Logger.info("activitysdk_log_wpsdk", "checkGameUserInfo uid=" + uid + " roleId=" + roleid + " serverId=" + serverid);

            JSONObject userInfo = GameUserInfoManager.getInstance()
                    .getUserInfo(getContext());
            if (userInfo == null) {
                message = "checkGameUserInfo Not Set GameUserInfo.";
                break;
            }
            if (!TextUtils.isEmpty(uid) || !TextUtils.isEmpty(roleid) || !TextUtils.isEmpty(serverid)) {
                message = "checkGameUserInfo url has params. url=" + url;
                break;
            }


            Logger.info("activitysdk_log_wpsdk", "checkGameUserInfo url don't have gameUserInfo");
            if (!userInfo.has("uid") || !userInfo.has("roleId")
                    || !userInfo.has("serviceId")) {
                message = "checkGameUserInfo Not Set uid OR roleId OR serviceId.";
                break;
            }

            try {

                // A separator is added only if the URL does not already end in one: "?" when there
                // is no query yet, otherwise "&", so "a?x=1" becomes "a?x=1&".
                if (!url.endsWith("?") && !url.endsWith("&")) {
                    url += url.contains("?") ? "&" : "?";
                }
                url = url + "uid=" + userInfo.getString("uid") + "&roleid=" + userInfo.getString("roleId") + "&serverid=" + userInfo.getString("serviceId");
                Logger.info("activitysdk_log_wpsdk", "checkGameUserInfo urlWithInfo=" + url);

            } catch (JSONException e) {
                e.printStackTrace();
                message = "checkGameUserInfo JSONException: " + e.getMessage();
            } finally {
                // Leaves the single-pass loop after the append attempt, whether or not the JSON
                // reads succeeded.
                break;
            }
        } while (false);

        if (!TextUtils.isEmpty(message)) {
            Logger.warn("activitysdk_log_wpsdk", message);
        }
        return url;
    }

    @Override
    void initFinish() {
        setWebViewClient();
        setWebChromeClient();
    }

    @Override
    public void loadUrl(String url) {
        if (!TextUtils.isEmpty(url))
            parseBarStyle(url);
        if (isSurvey) {
            url = checkGameUserInfo(url);
        }
        mUrl = url;
        boolean isNetOk = NetworkUtils.isNetworkAvailable(getContext());
        Logger.info("url = " + url + ", isNetOk = " + isNetOk);
        if (isNetOk) {
            super.loadUrl(url);
        } else {
            // Offline: hide the whole bar (tag -1) and show the error image rather than letting
            // the web view fail.
            setNavVisibility(false, -1);
            loadUrlException();
        }
    }

    /**
     * Flags the failure first so the pending onPageFinished task does not call loadCorret, then
     * shows the error image.
     */
    public void loadUrlException() {
        isLoadException = true;
        super.showErrorImage(-1);
    }

    /**
     * Returns a base64 preset in the same format as the URL's barStyle parameter, so parseBarStyle
     * decodes both the same way.
     */
    private String getBarStyleFromConfig() {
        if (barStyle == NO_STYLE)
            return "eyJiYXJTdGF0ZSI6IjAifQ==";
        else if (barStyle == ONLY_CLOSE_STYLE) {
            return "eyJiYXJTdGF0ZSI6IjEiLCJyZWZyZXNoU3RhdGUiOiIwIiwiYnJvd3NlclN0YXRlIjoiMCIsImJhY2tTdGF0ZSI6IjAiLCJmb3J3YXJkU3RhdGUiOiIwIn0=";
        } else {
            return "eyJiYXJTdGF0ZSI6IjEiLCJyZWZyZXNoU3RhdGUiOiIwIiwiYnJvd3NlclN0YXRlIjoiMCIsImJhY2tTdGF0ZSI6IjEiLCJmb3J3YXJkU3RhdGUiOiIxIn0=";
        }
    }

    /**
     * Decodes the barStyle query value into a NavStyle and applies each setting. An absent
     * parameter uses the preset; the literal "null" is replaced by a fixed value and a
     * parameter-error toast is shown. A decode failure shows the toast and calls setNavDefault
     * instead of applying anything. The local barStyle shadows the field, which is read here only
     * through getBarStyleFromConfig.
     */
    private void parseBarStyle(String url) {
        String barStyle = NetworkUtils.getParam(url, "barStyle");
        Logger.info("barStyle = " + barStyle);
        if (TextUtils.isEmpty(barStyle)) {
            barStyle = getBarStyleFromConfig();
        }
        if ("null".equals(barStyle)) {
            barStyle = "e30=";
            showErrorParams();
        }
        String styleJson;
        try {
            styleJson = Base64Utils.decode(barStyle);
        } catch (Exception e) {
            Logger.error(e.getMessage());
            showErrorParams();
            setNavDefault();
            return;
        }
        Logger.info("styleJson = " + styleJson);
        NavStyle style = new NavStyle(styleJson);

        // When NavStyle has no root object the toast is shown, but the setters below still run
        // with whatever its getters return.
        if (style.getRoot() == null) showErrorParams();
        Logger.info("style = " + style.toString());
        // Position is normalised to one of the four NavBar constants before use.
        setNavPos(parseDirection(style.getPosition()));
        setNavBackground(style.getBackground());
        // 标签: -1 导航栏, 0 后退, 1 前进, 2 刷新, 3 外部浏览器, 4 关闭
        setNavImage(-1, style.getNavImage());
        setNavImage(0, style.getBackImage());
        setNavImage(1, style.getForwardImage());
        setNavImage(2, style.getRefreshImage());
        setNavImage(3, style.getBrowserImage());
        setNavImage(4, style.getCloseImage());
        // A flag counts as visible only when it is exactly the string "1"; anything else,
        // including null, hides that element.
        setNavVisibility("1".equals(style.isBarVisible()), -1);
        setNavVisibility("1".equals(style.isRefreshVisible()), 2);
        setNavVisibility("1".equals(style.isBrowserVisible()), 3);
        setNavVisibility("1".equals(style.isBackVisible()), 0);
        setNavVisibility("1".equals(style.isForwardVisible()), 1);
        setNavVisibility("1".equals(style.isCloseVisible()), 4);
        setNavProgressColor(style.getProgressColor());
        setWebBackground(style.getWebBackground());
    }

    /**
     * Matches case-insensitively and returns the canonical constant, so "TOP" becomes "top";
     * unknown or null input falls back to top.
     */
    private String parseDirection(String position) {
        if (NavBar.POS_TOP.equalsIgnoreCase(position))
            return NavBar.POS_TOP;
        if (NavBar.POS_BOTTOM.equalsIgnoreCase(position))
            return NavBar.POS_BOTTOM;
        if (NavBar.POS_LEFT.equalsIgnoreCase(position))
            return NavBar.POS_LEFT;
        if (NavBar.POS_RIGHT.equalsIgnoreCase(position))
            return NavBar.POS_RIGHT;
        return NavBar.POS_TOP;
    }

    /**
     * The error screen's close and the nav bar's close both end here; with no listener set,
     * closing does nothing.
     */
    public void onClose() {
        if (mOnBrowerListener != null) mOnBrowerListener.onClose2();
    }

    @Override
    public void onErrorClose() {
        onClose();
    }

    @Override
    public void onNavClose() {
        onClose();
    }

    /**
     * Clears the failure flag so the previous page can finish normally; NavBar shows a first-page
     * toast when this returns false.
     */
    @Override
    public boolean onBack() {
        isLoadException = false;
        return goBack();
    }

    @Override
    public void onFront() {
        isLoadException = false;
        goForward();
    }

    @Override
    public void onRefresh() {
        Logger.info("onRefresh: " + mUrl);
        reload();
    }

    @Override
    public void onReload() {
        Logger.info("onReload: " + mUrl);
        reload();
    }

    /**
     * Does nothing before any URL was loaded. Otherwise it posts to the view's queue, then:
     * offline shows the error image; with a current page it calls goReload; if the web view never
     * got a page, for instance because the first load found no network, it calls loadUrl with mUrl
     * again, which also re-runs bar styling.
     */
    private void reload() {
        if (!TextUtils.isEmpty(mUrl)) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Reset before the attempt so an earlier failure does not hide a successful
                    // reload.
                    isLoadException = false;
                    Logger.info("currentUrl is null: " + TextUtils.isEmpty(getCurrentUrl()));
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        showErrorImage(-1);
                    } else if (!TextUtils.isEmpty(getCurrentUrl())) Brower.super.goReload();
                    else {
                        if (!TextUtils.isEmpty(mUrl))
                            loadUrl(mUrl);
                    }

                }
            });
        }
    }

    /**
     * Hands the web view's current URL, not mUrl, to the listener; with no listener the button
     * does nothing.
     */
    @Override
    public void onOutBrower() {
        if (mOnBrowerListener != null)
            mOnBrowerListener.onOutBrowerUrl(getCurrentUrl());
    }

    /**
     * The flag is read when the delayed task runs, not now, so a failure reported within those 200
     * ms still keeps loadCorret from being called.
     */
    public void onPageFinished() {
        Logger.info("isLoadException = " + isLoadException);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isLoadException) return;
                Brower.super.loadCorret();
            }
        }, 200);
    }

    /**
     * Loads a remote icon for the tag and hands the bitmap to the inherited setNavImage through
     * post, so it is applied on the UI thread. An invalid URL, such as a null one from a style
     * without that image, or no network skips loading and leaves the current image; load errors
     * are only logged.
     */
    private void setNavImage(final int tag, final String url) {
        Logger.info("tag = " + tag + ", url = " + url);
        if (!NetworkUtils.isValidUrl(url) || !NetworkUtils.isNetworkAvailable(getContext()))
            return;
        ImageLoader.load(url, new ImageCallback<Bitmap>() {
            @Override
            public void onSuccess(final Bitmap bitmap) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        Brower.super.setNavImage(tag, bitmap);
                    }
                });
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.error("onError: url = " + url + ", throwable = " + throwable.toString());
            }
        });
    }

    /**
     * Looks up the localized parameter-error text by name through ResourceManager and shows it as
     * a short toast.
     */
    private void showErrorParams() {
        Toast.makeText(
                getContext(),
                ResourceManager.getString(getContext(), "wp_act_error_param"),
                Toast.LENGTH_SHORT).show();
    }

    private void setWebViewClient() {
        // Extends ActWebViewClient to forward page-finished events and to flag network and HTTP
        // failures of checked pages.
        mWebView.setWebViewClient(new ActWebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Brower.this.onPageFinished();
            }

            //低版本
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only URLs that pass isCheckedUrl count. A host-lookup failure on the bridge
                // probe URL is ignored; connect, timeout and proxy-authentication errors flag the
                // failure, while other codes leave the page as is.
                if (!NetworkUtils.isCheckedUrl(failingUrl)) return;
                if ((errorCode == WebViewClient.ERROR_HOST_LOOKUP
                        && !"https://__bridge_loaded__/".equals(failingUrl))
                        || errorCode == WebViewClient.ERROR_CONNECT
                        || errorCode == WebViewClient.ERROR_TIMEOUT
                        || errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION) {
                    loadUrlException();
                }
            }


            /**
             * Android 6.0以上的设备，不管断网还是链接无法访问，
             * 都回调到这个方法中，在这个方法可以再细分出是哪一类错误。
             */
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int errorCode = error.getErrorCode();
                    String url = request.getUrl().toString();
                    // Subresource errors are dropped via isForMainFrame, so a failed image or
                    // script does not replace the whole page with the error screen.
                    if (!request.isForMainFrame() || !NetworkUtils.isCheckedUrl(url)) return;
                    if ((errorCode == WebViewClient.ERROR_HOST_LOOKUP
                            && !"https://__bridge_loaded__/".equals(url))
                            || errorCode == WebViewClient.ERROR_CONNECT
                            || errorCode == WebViewClient.ERROR_TIMEOUT
                            || errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION) {
                        loadUrlException();
                    }
                }

            }

            //http错误
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    int statusCode = errorResponse.getStatusCode();
                    Logger.error("statusCode == " + statusCode);
                    // Integer division: any status of 400 or more gives at least 4 (404 / 100 =
                    // 4), while 399 gives 3, so only 4xx and 5xx main-frame responses on checked
                    // URLs flag the failure.
                    if (statusCode / 100 > 3) {
                        String url = request.getUrl().toString();
                        Logger.error("url = " + url);
                        if (!request.isForMainFrame() || !NetworkUtils.isCheckedUrl(url)) return;
                        loadUrlException();
                    }
                }
            }
        });
    }

    private void setWebChromeClient() {
        // Passes progress on, logs console output and JS dialogs, and leaves dialog handling to
        // the default client.
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Logger.debug("progress: " + newProgress);
                setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Below Android 6.0 the request-based error callback does not run, so the title is
                // checked instead: one containing 404, 500 or Error, or equal to the Chinese "page
                // not found" text, flags the failure.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Logger.error("title = " + title);
                    if (title.contains("404") || title.contains("500")
                            || title.contains("Error") || title.equals("找不到网页")) {
                        loadUrlException();
                    }
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Logger.info("[" + consoleMessage.messageLevel().name() + ":" + consoleMessage.sourceId()
                        + "(" + consoleMessage.lineNumber() + ")]" + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Logger.info("url: " + url + ", message: " + message);
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Logger.info("url: " + url + ", message: " + message);
                return super.onJsConfirm(view, url, message, result);
            }
        });
    }

    /**
     * Takes effect only on the next loadUrl whose URL has no barStyle parameter.
     */
    public void setBarStyle(int barStyle) {
        this.barStyle = barStyle;
    }

    /**
     * Must be set before loadUrl for the user parameters to be appended.
     */
    public void setSurvey(boolean survey) {
        this.isSurvey = survey;
    }

    @Override
    protected void setWebBackground(String newBackground) {
        super.setWebBackground(newBackground);
        if (mOnBrowerListener != null)
            mOnBrowerListener.onBackgroundChanged(newBackground);
    }

    public void setOnBrowerListener(BrowerListener onBrowerListener) {
        mOnBrowerListener = onBrowerListener;
    }
}
