/*
 * Hosts the plug-in's main window: newInstance inflates the layout and makes the toolbar and
 * opacity helpers, and the first attach binds them and opens the tabs at the requested start.
 * start and collapse then only toggle visibility while the tabs live on, and MediaTabs decides
 * whether a start builds, resets or navigates them. Full screen is a single slot shared by videos
 * and web custom views. Entering always exits the current occupant first, which puts a video back
 * into its old parent at its old index and layout, or tells a web view's callback it was hidden.
 */
package com.naver.plug.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.StartTo;
import com.naver.plug.cafe.configure.ViewSizer;
import com.naver.plug.cafe.ui.sdkbar.OpacityController;
import com.naver.plug.cafe.ui.sdkbar.ToolbarViews;
import com.naver.plug.cafe.ui.tabs.MediaTabs;
import com.naver.plug.cafe.ui.widget.video.PlugVideoView;
import com.naver.plug.ui.base.FragmentView;

/**
 * The plug-in's main window over the game: the sdk bar (toolbar and opacity bar) above the tabs.
 * It can be collapsed and started again, and shows a video or a web page's custom view full screen.
 */
public class MainFragmentView extends FragmentView implements OpacityController.OpacityListener {
    public ToolbarViews toolbarViews;
    private OpacityController opacityController;
    private StartTo startTo;
    /**
     * Set on the first attach so a detach and re-attach does not bind the bars or start the tabs
     * again.
     */
    private boolean bound;
    /**
     * True only between collapse() and the next start(); hide() leaves it unchanged.
     */
    private boolean collapsed;
    private ViewGroup fullscreenContainer;
    private View fullscreenView;
    /**
     * Where the full-screen video came from, with its index and layout params, so it can be put
     * back; null for web custom views or a video with no parent.
     */
    private ViewGroup fullscreenParent;
    private int fullscreenIndex;
    private ViewGroup.LayoutParams fullscreenParams;
    /**
     * Set only for a web custom view, and called once when that view leaves full screen.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    public MainFragmentView(Context context) {
        super(context);
    }

    public static MainFragmentView newInstance(Context context, StartTo startTo) {
        MainFragmentView view = new MainFragmentView(context);
        LayoutInflater.from(context).inflate(R.layout.plug_main, view, true);
        view.startTo = startTo;
        view.fullscreenContainer = view.findViewById(R.id.fullscreen_container);
        view.toolbarViews = new ToolbarViews(view);
        // The view is its own opacity listener, so transparency changes reach
        // onTransparencyChanged.
        view.opacityController = new OpacityController(view, view);
        return view;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!bound) {
            bound = true;
            ViewSizer viewSizer = new ViewSizer(getContext());
            toolbarViews.bindToolbar(getContext(), viewSizer);
            opacityController.bindOpacityBar(getContext(), viewSizer);
            start(startTo);
        }
    }

    /**
     * Shows the window. The first start opens the tabs at startTo; later a null startTo resets
     * the tabs to home, and an article start opens that article.
     */
    public void start(StartTo startTo) {
        collapsed = false;
        setVisibility(VISIBLE);
        // The tabs are built only when MediaTabs has no tabs fragment; startTo is then passed as
        // given, null included.
        if (MediaTabs.getTabsFragment() == null) {
            MediaTabs.showTabs(getContext(), this, startTo);
        } else if (startTo == null) {
            MediaTabs.resetTabs();
        } else if (startTo.type == StartTo.Type.ARTICLE) {
            MediaTabs.showArticleDetail(startTo.articleId);
        }
    }

    /**
     * Hides the window and keeps its screens until the next start.
     */
    public void collapse() {
        collapsed = true;
        setVisibility(GONE);
    }

    public boolean getCollapsed() {
        return collapsed;
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Full screen hides the sdk bar and the game's status bar.
     */
    public void setFullscreen(boolean isFullscreen) {
        findViewById(R.id.sdk_toolbar).setVisibility(isFullscreen ? GONE : VISIBLE);
        // The status-bar flag needs the Activity's window; with any other context only the sdk bar
        // is toggled.
        if (getContext() instanceof Activity) {
            if (isFullscreen) {
                ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * Moves the video into the full-screen layer, or back to its page when it is there already.
     */
    public void setFullscreenVideoView(PlugVideoView videoView) {
        // Passing the video already in full screen, or null, turns full screen off.
        if (videoView == null || videoView == fullscreenView) {
            exitFullscreen();
            return;
        }
        // A different video replaces the current occupant, which goes back to its own place first.
        exitFullscreen();
        fullscreenParent = (ViewGroup) videoView.getParent();
        if (fullscreenParent != null) {
            // Saved before removal so exitFullscreen can reinsert the video at the same position
            // with the same params.
            fullscreenIndex = fullscreenParent.indexOfChild(videoView);
            fullscreenParams = videoView.getLayoutParams();
            fullscreenParent.removeView(videoView);
        }
        enterFullscreen(videoView);
    }

    /**
     * Shows a web page's full-screen view (a null view ends the one shown, telling its callback).
     */
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Any earlier full-screen view leaves first, so a null view only ends the one shown.
        exitFullscreen();
        if (view != null) {
            customViewCallback = callback;
            enterFullscreen(view);
        }
    }

    private void enterFullscreen(View view) {
        fullscreenView = view;
        // Added with MATCH_PARENT params; the saved original params are used only on the way back.
        fullscreenContainer.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fullscreenContainer.setVisibility(VISIBLE);
        setFullscreen(true);
    }

    private void exitFullscreen() {
        if (fullscreenView == null) {
            return;
        }
        View view = fullscreenView;
        // Cleared before the steps below so a nested call to exitFullscreen finds nothing to exit
        // and returns.
        fullscreenView = null;
        fullscreenContainer.removeView(view);
        fullscreenContainer.setVisibility(GONE);
        setFullscreen(false);
        if (fullscreenParent != null) {
            // The view is already out of the container here, which it must be, since a view can
            // have only one parent.
            fullscreenParent.addView(view, fullscreenIndex, fullscreenParams);
            fullscreenParent = null;
        }
        if (customViewCallback != null) {
            // The callback is cleared before it is called, so it runs once even if it ends full
            // screen again.
            WebChromeClient.CustomViewCallback callback = customViewCallback;
            customViewCallback = null;
            callback.onCustomViewHidden();
        }
    }

    /**
     * While see-through, the plug-in's contents take no focus, so keys go to the game.
     */
    @Override
    public void onTransparencyChanged(boolean isTransparent) {
        ((ViewGroup) findViewById(R.id.glink)).setDescendantFocusability(isTransparent
                ? FOCUS_BLOCK_DESCENDANTS : FOCUS_AFTER_DESCENDANTS);
    }
}
