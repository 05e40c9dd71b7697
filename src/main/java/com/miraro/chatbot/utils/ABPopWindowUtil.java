/*
 * Shows a full-screen popup over the chat screen that hosts a WebView for a stored FAQ body,
 * inline HTML or a remote page. showURL saves the request in static fields, then init inflates the
 * layout, configures the WebView, picks what to load, applies notch margins for the current
 * rotation and shows the popup. Dismissing the popup or tapping close runs clearData, which
 * destroys the WebView and, when one existed, drops the shared instance so the next getInstance
 * builds a fresh object. onConfigurationChanged rebuilds the whole popup from the same static
 * fields after a rotation.
 */
package com.miraro.chatbot.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.data.ElvaDbData;
import com.miraro.chatbot.data.ElvaYYDbData;
import com.miraro.chatbot.db.model.Faq;
import com.miraro.chatbot.view.ChatServiceActivity;

/**
 * The layout is inflated with a null root because it becomes the PopupWindow's content rather than
 * a child of an existing view.
 */
@SuppressLint("InflateParams")
public class ABPopWindowUtil {

    /**
     * Source codes passed to showURL; initView uses them to choose which read-count statistics
     * call to send and with which argument pair, and any other value sends nothing.
     */
    private static final int SHOW_SOURCE_TYPE_BOT = 1;
    private static final int SHOW_SOURCE_TYPE_FAQ = 2;
    private static final int SHOW_SOURCE_TYPE_OP = 3;
    private static final int SHOW_SOURCE_TYPE_SINGLE_FAQ = 4;

    /**
     * Match-parent params reused for both the fullscreen holder and the page's custom view, so
     * together they cover the whole decor view.
     */
    private static final android.widget.FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new android.widget.FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    // all faqId
    private static String faqId;

    // all args
    private static String args = "";
    // all reqType
    private static int reqType = 0;

    /**
     * Created lazily by getInstance and reset to null by clearData once the WebView has been
     * destroyed.
     */
    private static ABPopWindowUtil instance;

    // root layout adjusted for notch screens
    private static RelativeLayout rl_bot_faq_web_layout;
    // 引擎传过来的url
    private static String url = "";
    // 判断是否来自mqtt faqList
    private static int sourceType;
    /**
     * Anchor view from the caller; its screen position places the popup, and a non-null value is
     * what lets onConfigurationChanged rebuild.
     */
    private static View contentView;

    /**
     * Replaced with a new window on every showBotFaqDetailPopWindow call; the dismiss and close
     * handlers read this static field.
     */
    private static PopupWindow popupWindow;

    /* 通用 */
    // all fullscreenContainer
    private FrameLayout fullscreenContainer;

    // faq/botfaq webview
    private LinearLayout ll_bot_faq_web_close;
    /**
     * The error panel and the WebView container are toggled together by setShowErrView and
     * setShowWebview, so exactly one of them is visible.
     */
    private LinearLayout ll_bot_faq_web_net_err;

    private TextView tv_bot_faq_web_net_retry;

    // all webview layout
    private RelativeLayout rl_bot_faq_web;
    private RelativeLayout rl_bot_faq_webview;
    /**
     * Destroyed and set to null in clearData; every later use assumes initView has found it again.
     */
    private WebView ab_bot_faq_web_main;

    /*insert faq*/
    private LinearLayout ab_bot_faq_webview;
    /**
     * Hidden at setup and toggled by MyWebChromeClient around the 60 percent progress mark.
     */
    private ProgressBar ab_bot_faq_progressbar;
    private ElvaDbData elvaDbData;
    private ElvaYYDbData elvaYYDbData;

    /**
     * A non-null customView means a fullscreen holder is attached to the decor view;
     * hideCustomView uses it as its guard.
     */
    private View customView; // 自定义的View
    private Activity mActivity;// Activity
    private WebChromeClient.CustomViewCallback customViewCallback;// 自定义View的回调
    /**
     * Notch branch code written by notchAdapter: 0 for the generic API 28+ check, 1 to 4 for a
     * brand match. Being static, it and isNotch keep their previous values when no brand matches
     * and the SDK is below 28.
     */
    private static int type = 0;
    private static boolean isNotch = false;

    /**
     * After clearData has nulled instance, the next call returns a new object whose view fields
     * stay unset until showURL runs init.
     */
    public static ABPopWindowUtil getInstance() {
        if (instance == null)
            instance = new ABPopWindowUtil();
        return instance;
    }

    // clear all datas when webView closed
    private void clearData() {
        // Database removal failures are only printed, so the WebView teardown below still runs.
        try {
            mActivity.deleteDatabase("webview.db");
            mActivity.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // hideCustomView runs first because it touches the WebView; blank HTML is loaded before
        // destroy, and the field is nulled afterwards so no later call reaches a destroyed
        // WebView.
        if (ab_bot_faq_web_main != null) {
            hideCustomView();
            ab_bot_faq_web_main.clearSslPreferences();
            ab_bot_faq_web_main.clearDisappearingChildren();
            ab_bot_faq_web_main.clearAnimation();
            ab_bot_faq_web_main.clearView();
            ab_bot_faq_web_main.clearHistory();
            ab_bot_faq_web_main.clearCache(true);
            ab_bot_faq_web_main.clearFormData();
            ab_bot_faq_web_main.removeAllViews();
            ab_bot_faq_web_main.freeMemory();
            ab_bot_faq_web_main.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            ab_bot_faq_web_main.destroy();
            ab_bot_faq_web_main = null;

            // Tapping close dismisses the popup, whose listener runs clearData, and then the click
            // handler calls it again; this null check makes the second pass repeat only the
            // database deletion.
            instance = null;
        }
    }

    // 最终进行webview 加载显示
    private void displayWebViewDirect(final String url, final String args, final int reqType) {
        // Posted to the UI thread because WebView calls must be made there.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // post对应引擎url
                if (1 == reqType) {
                    ab_bot_faq_web_main.postUrl(url, args.getBytes());
                } else {
                    /* 无网直接返回 */
                    if (!ABMqttUtil.isNetworkAvailable(mActivity)) {
                        setShowErrView();
                        return;
                    }
                    setShowWebview();

                    ab_bot_faq_web_main.loadUrl(url);
                }
            }
        });
    }

    // 预置faq展示显示
    private void disponseFaqView(String faqId, String type) {
        Faq info;

        // The args string doubles as this selector when a faqId is present: "FromOP" reads
        // ElvaYYDbData, anything else, including "", reads ElvaDbData. A null lookup result is
        // handled by showFaq.
        if (type.equals("FromOP")) {
            info = elvaYYDbData.getFaq(faqId);
        } else {
            info = elvaDbData.getFaq(faqId);
        }
        showFaq(info);
    }

    // 屏幕旋转角度
    private static int getDisplayRotation(Activity activity) {
        // A null activity and any unrecognised rotation both count as 0, which
        // onConfigurationChanged treats as portrait.
        if (activity == null) {
            return 0;
        }
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        return 0;
    }

    /**
     * initView must run first because it sets mActivity and finds every view the later steps use;
     * the WebView is configured before initShowMainView starts a load, and the popup is shown
     * last.
     */
    private void init() {

        // 初始化View ok
        initView();

        // 初始化webview 设置ok
        initSetWebView();

        // 初始化WebView设置 ok
        initSetWebViewSettings();

        // 展示界面
        initShowMainView();

        // 构建整机的适配
        notchAdapter();

        showBotFaqDetailPopWindow();
    }

    private void initSetWebView() {
        ab_bot_faq_web_main.setWebChromeClient(new MyWebChromeClient());
        // File downloads started by pages are handed to MyWebDownLoader.
        ab_bot_faq_web_main.setDownloadListener(new MyWebDownLoader(mActivity));
        ab_bot_faq_web_main.requestFocus();
        ab_bot_faq_web_main.setBackgroundColor(Color.WHITE);
        // Starts hidden; MyWebChromeClient shows it while progress is below 60.
        if (ab_bot_faq_progressbar.getVisibility() != View.GONE) {
            ab_bot_faq_progressbar.setVisibility(View.GONE);
        }
        ab_bot_faq_web_main.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ABMqttUtil.setUrlFormData(url);
                ab_bot_faq_web_main.loadUrl(url);
                return true;
            }
        });
    }

    private void initSetWebViewSettings() {
        WebSettings webSettings = ab_bot_faq_web_main.getSettings();
        // Mixed-content mode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // LOAD_NO_CACHE fetches pages from the network each time, even though app cache, DOM
        // storage and databases are switched on below.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        String userAgent = webSettings.getUserAgentString();
        // A fixed marker is appended with no separator, so a default agent ending in "X" becomes
        // "XRong/2.0".
        webSettings.setUserAgentString(userAgent + "Rong/" + "2.0");
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setAppCacheEnabled(true);
        // The app cache path is set twice; the later call with getCacheDir is the one left in
        // effect. The size limit 1024 * 1024 * 8 is 8,388,608 bytes.
        String appCacheDir = mActivity.getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCacheDir);
        webSettings.setAllowFileAccess(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8L);
        String cacheDirPath = mActivity.getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(cacheDirPath);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Below API 19 the database path is set explicitly under the app's data directory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String databasePath = "/data/data/" + mActivity.getPackageName() + "/databases/";
            webSettings.setDatabasePath(databasePath);
        }
    }

    private void initShowMainView() {
        // Decision order: no url but args present loads args as inline HTML with "height:500px"
        // replaced by "height:0"; otherwise a faqId triggers a stored-FAQ lookup with args as the
        // source selector; otherwise url is loaded directly. Example: url set, faqId "12", args
        // "FromOP" gives a lookup in ElvaYYDbData.
        if (CommonUtils.isEmpty(url) && !CommonUtils.isEmpty(args)) {
            ab_bot_faq_web_main.loadDataWithBaseURL(null,
                    args.replace("height:500px",
                            "height:0"), "text/html", "utf-8", null);
        } else {
            if (!CommonUtils.isEmpty(faqId)) {
                if (!CommonUtils.isEmpty(args)) {
                    disponseFaqView(faqId, args);
                } else {
                    disponseFaqView(faqId, "");
                }
            } else {
                // Only when both url and args are present is the stored reqType honoured;
                // otherwise a plain GET with no body is made.
                if (!CommonUtils.isEmpty(url) && !CommonUtils.isEmpty(args)) {
                    displayWebViewDirect(url, args, reqType);
                } else {
                    displayWebViewDirect(url, "", 0);
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {

        // The host activity comes from the chat fragment when one exists, else from the chat
        // activity; every later step uses it.
        if (ChatServiceActivity.getChatFragment() != null) {
            mActivity = ChatServiceActivity.getChatFragment().getActivity();
        } else {
            mActivity = ChatServiceActivity.getChatActivity();
        }

        ResUtils.clearResources();

        // Read statistics are sent on each init, so a rotation rebuild sends them again;
        // Integer.valueOf throws NumberFormatException if faqId is not numeric.
        if (!CommonUtils.isEmpty(faqId)) {
            if (sourceType == SHOW_SOURCE_TYPE_FAQ) {
                SendLogUtil.statisticsFaqReadedNum(Integer.valueOf(faqId), 1, 2);
            } else if (sourceType == SHOW_SOURCE_TYPE_OP) {
                SendLogUtil.statisticsFaqReadedNum(Integer.valueOf(faqId), 2, 0);
            } else if (sourceType == SHOW_SOURCE_TYPE_BOT) {
                SendLogUtil.statisticsFaqReadedNum(Integer.valueOf(faqId), 1, 1);
            } else if (sourceType == SHOW_SOURCE_TYPE_SINGLE_FAQ) {
                SendLogUtil.statisticsSingleFaqReadedNum(Integer.valueOf(faqId), 1, 2);
            }
        }

        elvaDbData = new ElvaDbData();
        elvaYYDbData = new ElvaYYDbData();

        // 初始化布局
        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // Layout and view ids are resolved by name at run time through ResUtils rather than
        // through generated constants.
        ab_bot_faq_webview = (LinearLayout) LayoutInflater.from(mActivity).inflate(ResUtils.getLayoutId(mActivity, "ab_bot_faq_webview"), null);

        // 初始化资源
        rl_bot_faq_web_layout = (RelativeLayout) ab_bot_faq_webview.findViewById(ResUtils.getId(mActivity, "id", "rl_bot_faq_web_layout"));
        ll_bot_faq_web_close = (LinearLayout) ab_bot_faq_webview.findViewById(ResUtils.getId(mActivity, "id", "ll_bot_faq_web_close"));
        ll_bot_faq_web_net_err = (LinearLayout) ab_bot_faq_webview.findViewById(ResUtils.getId(mActivity, "id", "ll_bot_faq_web_net_err"));
        tv_bot_faq_web_net_retry = (TextView) ab_bot_faq_webview.findViewById(ResUtils.getId(mActivity, "id", "tv_bot_faq_web_net_retry"));
        rl_bot_faq_web = (RelativeLayout) ab_bot_faq_webview.findViewById(ResUtils.getId(mActivity, "id", "rl_bot_faq_web"));
        rl_bot_faq_webview = (RelativeLayout) ab_bot_faq_webview.findViewById(ResUtils.getId(mActivity, "id", "rl_bot_faq_webview"));
        ab_bot_faq_web_main = (WebView) ab_bot_faq_webview.findViewById(ResUtils.getId(mActivity, "id", "ab_bot_faq_web_main"));
        ab_bot_faq_progressbar = (ProgressBar) ab_bot_faq_webview.findViewById(ResUtils.getId(mActivity, "id", "ab_bot_faq_progressbar"));

        // 在webview 中刷新
        tv_bot_faq_web_net_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNetRetryReq();
            }
        });

        // The height is applied only after rl_bot_faq_web has been found above.
        setWebViewLayoutHeight();
    }

    // 横屏处理
    private static void leftAndRightChange(Activity activity, Boolean isNotch, int type, ViewGroup viewGroup) {
        // Landscape side margins, applied only when a notch was detected. Cases 0 and 2 use the
        // second value returned by the helper for both sides, case 4 uses the status bar height,
        // and cases 1 and 3 use fixed values; top and bottom are zeroed. The parent must give
        // LinearLayout params or the cast throws.
        if (isNotch) {
            switch (type) {
                case 0:
                    //所有（api28及以上）
                    int[] size = ABNotchPhoneUtils.getNotchSizeAtOther(activity);
                    LinearLayout.LayoutParams layoutParam_other_l = (LinearLayout.LayoutParams)
                            viewGroup.getLayoutParams();
                    layoutParam_other_l.leftMargin = size[1];
                    layoutParam_other_l.rightMargin = size[1];
                    layoutParam_other_l.topMargin = 0;
                    layoutParam_other_l.bottomMargin = 0;
                    viewGroup.setLayoutParams(layoutParam_other_l);
                    break;

                case 1:
                    //vivo
                    LinearLayout.LayoutParams layoutParam_v_l = (LinearLayout.LayoutParams)
                            viewGroup.getLayoutParams();
                    layoutParam_v_l.leftMargin = DensityUtil.dp2px(activity, 32);
                    // The left margin is converted from 32 dp by DensityUtil, while the right
                    // margin is a raw pixel count.
                    layoutParam_v_l.rightMargin = 120;
                    layoutParam_v_l.topMargin = 0;
                    layoutParam_v_l.bottomMargin = 0;
                    viewGroup.setLayoutParams(layoutParam_v_l);
                    break;

                case 2:
                    //华为
                    int[] notchSizeAtHuawei = ABNotchPhoneUtils.getNotchSizeAtHuawei(activity);
                    LinearLayout.LayoutParams layoutParam_h_l_1 = (LinearLayout.LayoutParams)
                            viewGroup.getLayoutParams();
                    layoutParam_h_l_1.leftMargin = notchSizeAtHuawei[1];
                    layoutParam_h_l_1.rightMargin = notchSizeAtHuawei[1];
                    layoutParam_h_l_1.topMargin = 0;
                    layoutParam_h_l_1.bottomMargin = 0;
                    viewGroup.setLayoutParams(layoutParam_h_l_1);
                    break;

                case 3:
                    //OPPO
                    LinearLayout.LayoutParams layoutParam_oppo_l = (LinearLayout.LayoutParams)
                            viewGroup.getLayoutParams();
                    layoutParam_oppo_l.leftMargin = 80;
                    layoutParam_oppo_l.rightMargin = 80;
                    layoutParam_oppo_l.topMargin = 0;
                    layoutParam_oppo_l.bottomMargin = 0;
                    viewGroup.setLayoutParams(layoutParam_oppo_l);
                    break;

                case 4:
                    //小米
                    int xiaomiNotch_width = ABNotchPhoneUtils.getStatusBarHeight(activity);
                    LinearLayout.LayoutParams layoutParam_xiaomi_l = (LinearLayout.LayoutParams)
                            viewGroup.getLayoutParams();
                    layoutParam_xiaomi_l.leftMargin = xiaomiNotch_width;
                    layoutParam_xiaomi_l.rightMargin = xiaomiNotch_width;
                    layoutParam_xiaomi_l.topMargin = 0;
                    layoutParam_xiaomi_l.bottomMargin = 0;
                    viewGroup.setLayoutParams(layoutParam_xiaomi_l);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Brands are compared case-sensitively with equals, and two brand strings share code 2. With
     * no match and an SDK below 28, nothing is assigned, so the first run keeps isNotch false and
     * no margins change.
     */
    private void notchAdapter() {
        String brand = ABNotchPhoneUtils.getDeviceBrand();
        if ("vivo".equals(brand)) {
            type = 1;
            isNotch = ABNotchPhoneUtils.HasNotchVivo(mActivity);
        } else if ("HUAWEI".equals(brand) || "HONOR".equals(brand)) {//荣耀
            type = 2;
            isNotch = ABNotchPhoneUtils.hasNotchAtHuawei(mActivity);
        } else if ("OPPO".equals(brand)) {
            type = 3;
            isNotch = ABNotchPhoneUtils.HasNotchOPPO(mActivity);
        } else if ("Xiaomi".equals(brand)) {
            type = 4;
            isNotch = ABNotchPhoneUtils.HasNotchXiaoMi(mActivity);
        } else {
            if (Build.VERSION.SDK_INT >= 28) {
                type = 0;
                isNotch = ABNotchPhoneUtils.hasNotchOther(mActivity);
            }
        }

        // Margins are applied straight away for the rotation at the time the popup is built.
        onConfigurationChanged(mActivity, isNotch, type, rl_bot_faq_web_layout);
    }

    private static void onConfigurationChanged(Activity activity, Boolean isNotch, int type, ViewGroup viewGroup) {
        // Rotation 180 matches no branch, so the margins stay as they were.
        if (getDisplayRotation(activity) == 0) {
            //竖屏处理
            topChange(isNotch, type, viewGroup);
        } else if (getDisplayRotation(activity) == 90) {
            //横屏处理
            leftAndRightChange(activity, isNotch, type, viewGroup);
        } else if (getDisplayRotation(activity) == 270) {
            //横屏处理
            leftAndRightChange(activity, isNotch, type, viewGroup);
        }
    }

    // reload webview
    private void sendNetRetryReq() {
        // Offline, only a toast appears and the error panel stays; online, the WebView panel is
        // shown and the whole load decision is re-run from the static fields.
        if (!ABMqttUtil.isNetworkAvailable(mActivity)) {
            /* no network return toast */
            Toast.makeText(mActivity, mActivity.getString(ResUtils.getId(mActivity, "string", "ab_net_desc")), Toast.LENGTH_SHORT).show();
            return;
        }

        setShowWebview();
        initShowMainView();
    }

    // show net error view
    private void setShowErrView() {
        ll_bot_faq_web_net_err.setVisibility(View.VISIBLE);
        rl_bot_faq_webview.setVisibility(View.GONE);
    }

    // show webView
    private void setShowWebview() {
        ll_bot_faq_web_net_err.setVisibility(View.GONE);
        rl_bot_faq_webview.setVisibility(View.VISIBLE);
    }

    // 加载显示区域
    private void setWebViewLayoutHeight() {
        // The web area takes 60 percent of the window height in landscape and 70 percent
        // otherwise, pinned to the parent's bottom; for a 2000 px window that is 1200 or 1400 px.
        // webViewParams serves only to hold the computed height.
        int windowsHeight = DensityUtil.getWindowsHeight(mActivity);
        ViewGroup.LayoutParams webViewParams = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);


        if (DensityUtil.isLandscapeScreenChange(mActivity)) {
            webViewParams.height = (int) ((double) windowsHeight * 0.6);
        } else {
            webViewParams.height = (int) ((double) windowsHeight * 0.7);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, webViewParams.height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl_bot_faq_web.setLayoutParams(layoutParams);
    }

    private void showBotFaqDetailPopWindow() {
        // The popup is sized to the full display; a background drawable is set alongside
        // outside-touchable because older platform versions dismiss a PopupWindow on an outside
        // touch only when it has a background.
        popupWindow = new PopupWindow(contentView, mActivity.getWindowManager().getDefaultDisplay().getWidth(), mActivity.getWindowManager().getDefaultDisplay().getHeight());

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(ab_bot_faq_webview);

        // The y offset is the negative of the anchor's on-screen top, so an anchor at y = 200
        // gives an offset of -200.
        int[] location = new int[2];
        contentView.getLocationOnScreen(location);
        // 显示弹出框的位置
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        // Runs for outside touches, the back key and explicit dismiss calls, tearing the WebView
        // down through clearData each time.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    clearData();
                }
            }
        });
        // The close button dismisses the popup explicitly and then tears it down, sharing the same
        // double-clearData path as the listener.
        ll_bot_faq_web_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    clearData();
                }
            }
        });
    }

    // 自定义View显示
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        mActivity.getWindow().getDecorView();
        // The decor view is cast to FrameLayout and covered by a holder that contains the page's
        // view; the callback is kept so hideCustomView can tell the page to leave fullscreen.
        FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
        fullscreenContainer = new FullscreenHolder(mActivity);
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
        customView = view;
        customViewCallback = callback;
    }

    // 自定义View隐藏
    private void hideCustomView() {
        // Without an attached custom view there is nothing to remove. Otherwise the holder is
        // removed, the fields are cleared, the page is notified through its callback and the
        // WebView is made visible again.
        if (customView == null) {
            return;
        }

        FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        ab_bot_faq_web_main.setVisibility(View.VISIBLE);
    }

    // 加载预置faq,通过loadDataWithBaseURL方式直接加载
    private void showFaq(Faq faq) {
        // A non-empty FAQ body is loaded inline with the same height replacement; otherwise the
        // stored url is loaded, or NetMQTT.getSingleFAQUrl(faqId) when url is empty, as a GET with
        // no body.
        if (faq != null && !TextUtils.isEmpty(faq.getBody())) {
            ab_bot_faq_web_main.loadDataWithBaseURL(null,
                    faq.getBody().replace("height:500px",
                            "height:0"), "text/html",
                    "utf-8", null);
        } else {
            displayWebViewDirect(!CommonUtils.isEmpty(url) ? url
                    : NetMQTT.getSingleFAQUrl(faqId), "", 0);
        }

    }

    /**
     * 刘海布局的适配
     */
    private static void topChange(Boolean isNotch, int type, ViewGroup viewGroup) {

        // In portrait, with a notch detected, every case zeroes the top, left and right margins,
        // undoing any side margins a landscape pass set; the bottom margin is left untouched.
        if (isNotch) {
            switch (type) {
                case 0:
                    //所有
                    LinearLayout.LayoutParams layoutParam_other = (LinearLayout.LayoutParams)
                            viewGroup.getLayoutParams();
                    layoutParam_other.topMargin = 0;
                    layoutParam_other.leftMargin = 0;
                    layoutParam_other.rightMargin = 0;
                    viewGroup.setLayoutParams(layoutParam_other);
                    break;

                case 1:
                    //vivo
                    LinearLayout.LayoutParams layoutParam_v = (LinearLayout.LayoutParams)
                            viewGroup.getLayoutParams();
                    layoutParam_v.topMargin = 0;
                    layoutParam_v.leftMargin = 0;
                    layoutParam_v.rightMargin = 0;
                    viewGroup.setLayoutParams(layoutParam_v);
                    break;

                case 2:
                    //华为
                    LinearLayout.LayoutParams layoutParam_h = (LinearLayout.LayoutParams)
                            viewGroup.getLayoutParams();
                    layoutParam_h.topMargin = 0;
                    layoutParam_h.leftMargin = 0;
                    layoutParam_h.rightMargin = 0;
                    viewGroup.setLayoutParams(layoutParam_h);
                    break;

                case 3:
                    //OPPO
                    LinearLayout.LayoutParams layoutParam_oppo = (LinearLayout.LayoutParams)
                            viewGroup.getLayoutParams();
                    layoutParam_oppo.topMargin = 0;
                    layoutParam_oppo.leftMargin = 0;
                    layoutParam_oppo.rightMargin = 0;
                    viewGroup.setLayoutParams(layoutParam_oppo);
                    break;

                case 4:
                    //小米
                    LinearLayout.LayoutParams layoutParam_xiaomi = (LinearLayout.LayoutParams)
                            viewGroup.getLayoutParams();
                    layoutParam_xiaomi.topMargin = 0;
                    layoutParam_xiaomi.leftMargin = 0;
                    layoutParam_xiaomi.rightMargin = 0;
                    viewGroup.setLayoutParams(layoutParam_xiaomi);
                    break;
                default:
                    break;
            }
        }
    }

    // 屏幕旋转
    public void onConfigurationChanged() {
        // Acts only while the popup is showing. Dismissing it runs clearData, which destroys the
        // WebView and nulls instance; init then rebuilds everything on this same object from the
        // static fields, and the margins are applied once more for the new rotation.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            if (contentView != null) {
                init();
                onConfigurationChanged(mActivity, isNotch, type, rl_bot_faq_web_layout);
            }
        }
    }

    // 显示入口
    public void showURL(String url, final String faqId, String args,
                        final int reqType, final int sourceType, View contentView) {
        // Values are stored in static fields rather than passed on, because init, the retry path
        // and rotation rebuilds all read them from there.
        ABPopWindowUtil.contentView = contentView;
        ABPopWindowUtil.faqId = faqId;
        ABPopWindowUtil.args = args;
        ABPopWindowUtil.reqType = reqType;
        ABPopWindowUtil.sourceType = sourceType;
        ABPopWindowUtil.url = url;
        init();
    }

    /**
     * Black backdrop for a page's fullscreen view; onTouchEvent returns true, so touches reaching
     * it are consumed and do not fall through to views beneath.
     */
    static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }

    }

    /**
     * Routes a page's fullscreen requests to showCustomView and hideCustomView, and drives the
     * progress bar.
     */
    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            showCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            hideCustomView();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress of 60 or more hides the bar and anything lower shows it; for example, 45
            // shows it and 60 or 100 hides it. The visibility checks skip redundant setVisibility
            // calls.
            if (60 <= newProgress) { // 设置加载进度
                if (View.GONE != ab_bot_faq_progressbar.getVisibility()) { //加载完成
                    ab_bot_faq_progressbar.setVisibility(View.GONE);
                }
            } else { //加载Loading
                if (View.VISIBLE != ab_bot_faq_progressbar.getVisibility()) {
                    ab_bot_faq_progressbar.setVisibility(View.VISIBLE);
                }
            }
        }

    }


}
