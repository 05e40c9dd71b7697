/*
 * Builds the browser's navigation bar as a RelativeLayout holding a thin progress bar and five
 * icon buttons (back, forward, refresh, open in browser, close), each identified by an integer tag
 * 0 to 4. The same tags drive image replacement, visibility and click dispatch, and onClick
 * forwards each tap to a NavListener. The constructor builds a horizontal layout; setPosition
 * rebuilds every child, vertical for left or right, which discards images, visibility and progress
 * colour set earlier, so a position change must come before other styling calls.
 */
package com.renlano.activity.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renlano.activity.manager.DensityUtils;
import com.renlano.activity.manager.ResourceManager;
import com.renlano.activity.utils.Logger;

class NavBar extends RelativeLayout implements View.OnClickListener {

    // 标签: 0 后退, 1 前进, 2 刷新, 3 外部浏览器, 4 关闭
    private ImageView backButton;
    private ImageView forwardButton;
    private ImageView refreshButton;
    private ImageView openInBrowserButton;
    private ImageView closeButton;
    private ProgressBar progressBar;
    /**
     * Kept so updateProgressLayout adds alignment rules to the same params object it then applies.
     */
    private LayoutParams progressLayoutParams;

    /**
     * Null until setNavListener is called; clicks are ignored while null.
     */
    private NavListener listener = null;

    /**
     * onBack returns false when there is no earlier page, which makes onClick show a first-page
     * toast.
     */
    interface NavListener {

        boolean onBack();

        void onFront();

        void onRefresh();

        void onOutBrower();

        void onNavClose();
    }

    /**
     * Top and bottom lay the bar out horizontally, left and right vertically; every comparison
     * with these is case-insensitive.
     */
    public static final String POS_TOP = "top";
    public static final String POS_BOTTOM = "bottom";
    public static final String POS_LEFT = "left";
    public static final String POS_RIGHT = "right";

    /**
     * Starts at top, matching the horizontal layout the constructor builds.
     */
    private String position = POS_TOP;

    public NavBar(Context context) {
        this(context, null);
    }

    public NavBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public NavBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, true);
    }

    /**
     * Rebuilds every child view for the given orientation. Back and forward are added in reverse
     * order when vertical, because back's ABOVE rule refers to forward.
     */
    private void initViews(Context context, boolean horizontal) {
        // Removing all children first lets setPosition call this again without duplicating views.
        removeAllViews();
        initProgressBar(context, horizontal);
        backButton = new ImageView(context);
        backButton.setTag(0);
        forwardButton = new ImageView(context);
        forwardButton.setTag(1);
        if (horizontal) {
            setupButton(backButton, true);
            setupButton(forwardButton, true);
        } else {
            setupButton(forwardButton, false);
            setupButton(backButton, false);
        }

        // Close is set up before open-in-browser because the latter's placement rule refers to
        // close's id.
        refreshButton = new ImageView(context);
        refreshButton.setTag(2);
        setupButton(refreshButton, horizontal);
        closeButton = new ImageView(context);
        closeButton.setTag(4);
        setupButton(closeButton, horizontal);
        openInBrowserButton = new ImageView(context);
        openInBrowserButton.setTag(3);
        setupButton(openInBrowserButton, horizontal);
    }

    /**
     * Gives the button a fresh id, a 40 dp square with 10 dp padding, centring across the bar's
     * short axis, and tag-specific placement and default icon, then adds it with this class as
     * click listener. A button named in another's rule must pass through here first, since its id
     * is assigned here.
     */
    private void setupButton(ImageView button, boolean horizontal) {
        button.setId(View.generateViewId());
        int width = DensityUtils.getInstance().dp2px(button.getContext(), 40f);
        int height = DensityUtils.getInstance().dp2px(button.getContext(), 40f);
        int padding = DensityUtils.getInstance().dp2px(button.getContext(), 10f);

        LayoutParams lp = new LayoutParams(width, height);
        lp.addRule(horizontal ? RelativeLayout.CENTER_VERTICAL : RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        int src = -1;

        // The tag must already be set to an Integer; initViews sets it before each call.
        int tag = (int) button.getTag();

        Logger.info("tag = " + tag);

        switch (tag) {

            // Close sits at the far end: right edge when horizontal, top edge when vertical, 10 dp
            // in from that edge.
            case 4:
                ViewTracker.track(button, 10101);
                lp.addRule(horizontal ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                if (horizontal) {
                    lp.setMargins(0, 0, DensityUtils.getInstance().dp2px(getContext(), 10f), 0);
                } else {
                    lp.setMargins(0, DensityUtils.getInstance().dp2px(getContext(), 10f), 0, 0);
                }
                src = ResourceManager.getCloseIcon(getContext());
                break;
            case 2:
                // Refresh is centred in the whole bar in either orientation.
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                src = ResourceManager.getRefreshIcon(getContext());
                break;
            case 0:
                ViewTracker.track(button, 10100);
                // Horizontal: 10 dp from the left edge. Vertical: stacked directly above forward,
                // which is why forward is set up first there.
                if (horizontal) {
                    lp.setMargins(DensityUtils.getInstance().dp2px(getContext(), 10f), 0, 0, 0);
                } else {
                    lp.addRule(RelativeLayout.ABOVE, forwardButton.getId());
                }
                src = ResourceManager.getBackIcon(getContext());
                break;
            case 1:
                ViewTracker.track(button, 10102);
                // Horizontal: just right of back. Vertical: pinned to the bottom with a 10 dp
                // margin.
                if (horizontal) {
                    lp.addRule(RelativeLayout.RIGHT_OF, backButton.getId());
                } else {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    lp.setMargins(0, 0, 0, DensityUtils.getInstance().dp2px(getContext(), 10f));
                }
                src = ResourceManager.getForwardIcon(getContext());
                break;
            case 3:
                // Open-in-browser sits next to close: left of it when horizontal, below it when
                // vertical.
                lp.addRule(horizontal ? RelativeLayout.LEFT_OF : RelativeLayout.BELOW, closeButton.getId());
                src = ResourceManager.getOpenInBrowserIcon(getContext());
                break;
            default:
                break;

        }

        // An unknown tag keeps src at -1 and gets no default image.
        if (src > -1)
            button.setImageResource(src);

        button.setLayoutParams(lp);
        button.setPadding(padding, padding, padding, padding);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        button.setOnClickListener(this);
        addView(button);
    }

    /**
     * Creates a horizontal-style ProgressBar 2 dp thick that spans the bar's length: the 2 dp goes
     * to the height when horizontal and to the width when vertical.
     */
    private void initProgressBar(Context context, boolean horizontal) {

        int width = DensityUtils.getInstance().dp2px(context, 2f);

        progressBar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleHorizontal);
        if (horizontal) {
            progressLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, width);
        } else {
            progressLayoutParams = new LayoutParams(width, LayoutParams.MATCH_PARENT);
        }
        addView(progressBar);
        updateProgressLayout();
    }

    private boolean isHorizontal() {
        return position.equalsIgnoreCase(POS_TOP) || position.equalsIgnoreCase(POS_BOTTOM);
    }

    void updateProgressLayout() {
        // Puts the progress bar on the edge opposite the bar's position: bottom for a top bar, top
        // for a bottom bar, right for a left bar, left for a right bar. Each rebuild creates fresh
        // params, so rules from an earlier position do not pile up.
        if (POS_TOP.equalsIgnoreCase(position)) {
            progressLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        } else if (POS_BOTTOM.equalsIgnoreCase(position)) {
            progressLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        } else if (POS_LEFT.equalsIgnoreCase(position)) {
            progressLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        } else if (POS_RIGHT.equalsIgnoreCase(position)) {
            progressLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        }
        progressBar.setLayoutParams(progressLayoutParams);
    }

    void setProgress(int progress) {
        Logger.info("progress: " + progress + ", current: " + progressBar.getProgress());
        // Values below 100 show the bar and set it; 100 or more hide it while keeping its space,
        // without storing the value.
        if (progress < 100) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    void setNavImage(int tag, Bitmap bitmap) {
        // A null bitmap is logged and ignored; tags outside 0 to 4, including -1, change nothing
        // here.
        if (bitmap == null) {
            Logger.error("bitmap is null!!!");
            return;
        }
        ImageView iv = null;
        switch (tag) {
            case 4:
                iv = closeButton;
                break;
            case 2:
                iv = refreshButton;
                break;
            case 0:
                iv = backButton;
                break;
            case 1:
                iv = forwardButton;
                break;
            case 3:
                iv = openInBrowserButton;
                break;
            default:
                break;
        }
        if (iv != null) {
            iv.setImageBitmap(bitmap);
        }
    }

    void setButtonVisible(int tag, boolean visible) {
        // Back and forward become INVISIBLE when hidden, so their space is kept; refresh,
        // open-in-browser and close become GONE and free theirs. Unknown tags are ignored.
        switch (tag) {
            case 0:
                backButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                return;
            case 1:
                forwardButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                return;
            default:
                break;
        }
        ImageView iv = null;
        switch (tag) {
            case 4:
                iv = closeButton;
                break;
            case 2:
                iv = refreshButton;
                break;
            case 3:
                iv = openInBrowserButton;
                break;
            default:
                break;
        }
        if (iv != null)
            iv.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setNavListener(NavListener navListener) {
        listener = navListener;
    }

    void setProgressBackground(String color) {
        // An empty colour leaves the bar as is, "#0" hides it, and any other value goes to
        // ProgressDrawableFactory; if that throws, the error is logged and the old drawable stays.
        if (TextUtils.isEmpty(color)) return;
        if (color.equals("#0"))
            progressBar.setVisibility(View.INVISIBLE);
        else {
            try {
                progressBar.setProgressDrawable(ProgressDrawableFactory.create(color));
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(e.toString());
            }
        }
    }

    public void setPosition(String pos) {
        // The same position, compared case-insensitively, is a no-op. Otherwise position is stored
        // first so that initViews and updateProgressLayout read the new value.
        if (position.equalsIgnoreCase(pos))
            return;
        position = pos;
        initViews(getContext(), isHorizontal());
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            Logger.verbose("onNavListener is null");
            return;
        }

        // Dispatches by the tag set in initViews; for back, a false return from onBack shows the
        // first-page toast.
        switch ((int) v.getTag()) {
            case 0:
                if (!listener.onBack())
                    Toast.makeText(
                            getContext(),
                            ResourceManager.getString(getContext(),
                                    "wp_act_web_first_page"),
                            Toast.LENGTH_SHORT).show();
                break;
            case 1:
                listener.onFront();
                break;
            case 2:
                listener.onRefresh();
                break;
            case 3:
                listener.onOutBrower();
                break;
            case 4:
                listener.onNavClose();
                break;
            default:
                break;
        }
    }
}
