/*
 * Builds the whole browser in its constructor: WebView first, nav bar second and the error overlay
 * last, so the overlay draws above both. It then applies the default bar and calls initFinish,
 * where subclasses attach their clients. Afterwards the package-private setters drive the bar with
 * string colours and positions and numeric tags, -1 for the bar and 0 to 4 for its buttons; the
 * error overlay stays hidden until showErrorImage and hides again with loadCorret.
 */
package com.renlano.activity.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renlano.activity.manager.DensityUtils;
import com.renlano.activity.manager.ResourceManager;
import com.renlano.activity.utils.Logger;

/**
 * The browser's views: a WebView beside a {@link NavBar} on one of its edges, and over both an
 * error page (image, reload and close) for failed loads. Subclasses set the web clients in
 * {@link #initFinish()} and answer the nav bar and the error page.
 */
public abstract class AbstractBrower extends RelativeLayout implements NavBar.NavListener {

    private static final String DEFAULT_NAV_BACKGROUND = "#333333";
    private static final String DEFAULT_PROGRESS_COLOR = "#4CAF50";
    private static final String DEFAULT_WEB_BACKGROUND = "#FFFFFF";

    protected WebView mWebView;
    private final NavBar mNavBar;
    private final LinearLayout mErrorView;
    private final ImageView mErrorImage;
    /**
     * Bar thickness in pixels: its height at top or bottom, its width at left or right.
     */
    private final int mBarSize;

    public AbstractBrower(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBarSize = DensityUtils.getInstance().dp2px(context, 44f);
        mWebView = new WebView(context);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        addView(mWebView);
        mNavBar = new NavBar(context);
        // setNavPos places the web view relative to the bar's id, so the bar needs one before any
        // layout rule is made.
        mNavBar.setId(View.generateViewId());
        mNavBar.setNavListener(this);
        addView(mNavBar);

        mErrorView = new LinearLayout(context);
        mErrorView.setOrientation(LinearLayout.VERTICAL);
        mErrorView.setGravity(Gravity.CENTER);
        mErrorView.setBackgroundColor(Color.WHITE);
        // A clickable overlay takes touches itself, so taps on it never reach the page underneath.
        mErrorView.setClickable(true);
        mErrorImage = new ImageView(context);
        int imageSize = DensityUtils.getInstance().dp2px(context, 96f);
        mErrorView.addView(mErrorImage, new LinearLayout.LayoutParams(imageSize, imageSize));
        // Button labels are resource names looked up through ResourceManager, not literal text.
        mErrorView.addView(errorButton(context, "wp_act_reload", new OnClickListener() {
            @Override
            public void onClick(View v) {
                onReload();
            }
        }));
        mErrorView.addView(errorButton(context, "wp_act_close", new OnClickListener() {
            @Override
            public void onClick(View v) {
                onErrorClose();
            }
        }));
        mErrorView.setVisibility(GONE);
        addView(mErrorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The default bar is set before initFinish, so a subclass starts from it. initFinish runs
        // inside this super constructor, before the subclass's field initialisers and constructor
        // body, so fields those set are still unset when it runs, and an initialiser overwrites
        // what initFinish stored.
        setNavDefault();
        initFinish();
    }

    private Button errorButton(Context context, String text, OnClickListener listener) {
        Button button = new Button(context);
        button.setText(ResourceManager.getString(context, text));
        button.setOnClickListener(listener);
        return button;
    }

    /** Called once the WebView exists. */
    abstract void initFinish();

    /**
     * Called by the error page's close button.
     */
    public abstract void onErrorClose();

    /**
     * Called by the error page's reload button.
     */
    public abstract void onReload();

    public WebView getWebView() {
        return mWebView;
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    String getCurrentUrl() {
        return mWebView.getUrl();
    }

    boolean goBack() {
        // Returns false and leaves the page as it is when there is no history to go back to.
        if (!mWebView.canGoBack()) return false;
        mWebView.goBack();
        return true;
    }

    boolean goForward() {
        if (!mWebView.canGoForward()) return false;
        mWebView.goForward();
        return true;
    }

    void goReload() {
        mWebView.reload();
    }

    void setProgress(int progress) {
        mNavBar.setProgress(progress);
    }

    /** Shows the error page with that image; -1 is the SDK's own. */
    void showErrorImage(int imageId) {
        // With -1 the SDK image from ResourceManager is used; if that also gives -1 the last image
        // stays, but the error page is shown all the same.
        int image = imageId == -1 ? ResourceManager.getErrorImage(getContext()) : imageId;
        if (image != -1) mErrorImage.setImageResource(image);
        mErrorView.setVisibility(VISIBLE);
    }

    /** Hides the error page. */
    void loadCorret() {
        mErrorView.setVisibility(GONE);
    }

    /** Tag -1 is the whole bar, else a button (0 back, 1 forward, 2 refresh, 3 browser, 4 close). */
    void setNavVisibility(boolean visible, int tag) {
        if (tag == -1) {
            mNavBar.setVisibility(visible ? VISIBLE : GONE);
        } else {
            mNavBar.setButtonVisible(tag, visible);
        }
    }

    /** Puts the bar on the edge named by NavBar.POS_*, the web page beside it. */
    void setNavPos(String position) {
        mNavBar.setPosition(position);
        // Top and bottom make a full-width bar of mBarSize height; left and right make a
        // full-height bar of that width.
        boolean horizontal = NavBar.POS_TOP.equals(position) || NavBar.POS_BOTTOM.equals(position);
        LayoutParams navParams = horizontal ? new LayoutParams(LayoutParams.MATCH_PARENT, mBarSize)
                : new LayoutParams(mBarSize, LayoutParams.MATCH_PARENT);
        LayoutParams webParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The web view is tied to the bar's far side so it fills the rest: for "left" the bar hugs
        // the left edge and the page sits RIGHT_OF it.
        if (NavBar.POS_BOTTOM.equals(position)) {
            navParams.addRule(ALIGN_PARENT_BOTTOM);
            webParams.addRule(ABOVE, mNavBar.getId());
        } else if (NavBar.POS_LEFT.equals(position)) {
            navParams.addRule(ALIGN_PARENT_LEFT);
            webParams.addRule(RIGHT_OF, mNavBar.getId());
        } else if (NavBar.POS_RIGHT.equals(position)) {
            navParams.addRule(ALIGN_PARENT_RIGHT);
            webParams.addRule(LEFT_OF, mNavBar.getId());
        } else {
            navParams.addRule(ALIGN_PARENT_TOP);
            webParams.addRule(BELOW, mNavBar.getId());
        }
        // New LayoutParams replace the old ones whole, so rules from the previous position never
        // linger.
        mNavBar.setLayoutParams(navParams);
        mWebView.setLayoutParams(webParams);
    }

    void setNavBackground(String color) {
        // Empty text keeps the current colour; parseColor takes forms such as #RRGGBB or
        // #AARRGGBB, and a bad one is logged and also keeps it.
        if (TextUtils.isEmpty(color)) return;
        try {
            mNavBar.setBackgroundColor(Color.parseColor(color));
        } catch (IllegalArgumentException e) {
            Logger.error("bad nav background " + color);
        }
    }

    /** Tag -1 is the bar's background, else a button's icon. */
    void setNavImage(int tag, Bitmap bitmap) {
        if (tag == -1) {
            // A null bitmap leaves the bar's background unchanged.
            if (bitmap != null) mNavBar.setBackground(new BitmapDrawable(getResources(), bitmap));
        } else {
            mNavBar.setNavImage(tag, bitmap);
        }
    }

    void setNavProgressColor(String color) {
        mNavBar.setProgressBackground(TextUtils.isEmpty(color) ? DEFAULT_PROGRESS_COLOR : color);
    }

    protected void setWebBackground(String color) {
        try {
            // Empty text gives white; unreadable text is logged and leaves the background as it
            // was.
            mWebView.setBackgroundColor(Color.parseColor(TextUtils.isEmpty(color) ? DEFAULT_WEB_BACKGROUND : color));
        } catch (IllegalArgumentException e) {
            Logger.error("bad web background " + color);
        }
    }

    /** The bar on top with back, forward and close. */
    void setNavDefault() {
        setNavPos(NavBar.POS_TOP);
        setNavBackground(DEFAULT_NAV_BACKGROUND);
        setNavVisibility(true, -1);
        setNavVisibility(true, 0);
        setNavVisibility(true, 1);
        // Refresh (2) and browser (3) start hidden.
        setNavVisibility(false, 2);
        setNavVisibility(false, 3);
        setNavVisibility(true, 4);
        setNavProgressColor(null);
    }
}
