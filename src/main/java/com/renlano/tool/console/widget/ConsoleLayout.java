/*
 * Builds the console panel in code as a RelativeLayout stacked from top to bottom: a horizontally
 * scrolling module strip, a tab indicator strip, a ViewPager, a thin divider, and a bottom bar
 * holding a clear button and a hide button. Each anchored child gets a fixed id through
 * ViewIdUtil, so that later siblings can refer to it with BELOW and ABOVE rules. For that reason
 * the bottom bar and the divider are added before the pager that sits between them. Sizes, colors
 * and texts are looked up by name through ResManager. The getters hand the built children to
 * ConsoleView, which attaches the button listeners and the pager adapter.
 */
package com.renlano.tool.console.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlano.tool.console.utils.DrawableUtil;
import com.renlano.tool.console.utils.ResManager;
import com.renlano.tool.console.utils.ViewIdUtil;
import androidx.viewpager.widget.ViewPager;

/**
 * @des 代码构建的控制台布局
 */
class ConsoleLayout extends RelativeLayout {

    private ConsoleModuleView mConsoleModuleView;
    private ConsoleTabPagerIndicator mConsoleTabPagerIndicator;
    private ViewPager mViewPager;
    private LinearLayout mBottomLayout;

    private TextView mClearBtn;
    private TextView mHideBtn;

    public ConsoleLayout(Context context) {
        this(context, null);
    }

    public ConsoleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ConsoleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Makes one bottom-bar button with width 0 and weight 1, so every button made this way gets an
     * equal share of the bar's width, and its height fills the bar.
     */
    private TextView genarateButton() {
        TextView tv = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        tv.setLayoutParams(layoutParams);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(ResManager.getInstance().getDimen(getContext(), "log_console_text_size_btn", false));
        tv.setTextColor(ResManager.getInstance().getColor(getContext(), "log_console_black"));
        return tv;
    }

    /**
     * @param flag 0: horizontal divider in the RelativeLayout, otherwise vertical divider in a LinearLayout
     */
    private View genarateDivider(int flag) {
        View view = new View(getContext());
        // Both kinds use the same thickness, the log_console_divider dimension: flag 0 stretches
        // the width to the parent and keeps the height thin, and any other flag does the reverse.
        int size = ResManager.getInstance().getDimen(getContext(), "log_console_divider");
        int width = size;
        if (flag == 0) {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        int height = size;
        if (flag != 0) {
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // The layout-params class must match the parent that will hold the view. init later casts
        // the flag-0 params back to RelativeLayout.LayoutParams to add an ABOVE rule. The vertical
        // divider gets top and bottom margins so it stops short of the bar's edges.
        if (flag == 0) {
            RelativeLayout.LayoutParams layoutParams = new LayoutParams(width, height);
            view.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            int margin = ResManager.getInstance().getDimen(getContext(), "log_console_divider_v_margin");
            layoutParams.topMargin = margin;
            layoutParams.bottomMargin = margin;
            view.setLayoutParams(layoutParams);
        }
        view.setBackgroundColor(ResManager.getInstance().getColor(getContext(), "log_console_gray_dark"));
        return view;
    }

    private void init(Context context) {
        // setBackground exists only from API 16, so on older releases the panel gets no background
        // drawable.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            setBackground(DrawableUtil.getConsoleBackground(context));
        }

        // The padding equals the divider thickness, so a border that thick is left around all
        // children.
        int padding = ResManager.getInstance().getDimen(context, "log_console_divider");
        setPadding(padding, padding, padding, padding);

        mConsoleModuleView = new ConsoleModuleView(context);
        ViewIdUtil.setViewId(mConsoleModuleView, 10000);
        int height = ResManager.getInstance().getDimen(context, "log_console_height_tab");
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        mConsoleModuleView.setLayoutParams(layoutParams);
        mConsoleModuleView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        addView(mConsoleModuleView);

        mConsoleTabPagerIndicator = new ConsoleTabPagerIndicator(context);
        ViewIdUtil.setViewId(mConsoleTabPagerIndicator, 10001);
        int indicatorHeight = ResManager.getInstance().getDimen(context, "log_console_height_tab_second");
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight);
        indicatorParams.addRule(BELOW, mConsoleModuleView.getId());
        mConsoleTabPagerIndicator.setLayoutParams(indicatorParams);
        mConsoleTabPagerIndicator.setBackgroundColor(ResManager.getInstance().getColor(context, "log_console_gray_light"));
        addView(mConsoleTabPagerIndicator);

        mBottomLayout = new LinearLayout(context);
        ViewIdUtil.setViewId(mBottomLayout, 10002);
        mBottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        int bottomHeight = ResManager.getInstance().getDimen(context, "log_console_height_tab");
        LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, bottomHeight);
        // The bottom bar is pinned to the parent's bottom edge rather than to a sibling, so it
        // serves as the anchor for the divider and the pager laid out above it.
        bottomParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        mBottomLayout.setLayoutParams(bottomParams);
        mBottomLayout.setBackgroundColor(ResManager.getInstance().getColor(context, "log_console_gray"));
        addView(mBottomLayout);

        // The buttons are added only after mBottomLayout exists, because initBottom adds them to
        // it.
        initBottom();

        View view = genarateDivider(0);
        ViewIdUtil.setViewId(view, 10003);
        // This cast holds because genarateDivider(0) builds RelativeLayout.LayoutParams; the ABOVE
        // rule puts the divider directly on top of the bottom bar.
        LayoutParams dividerParams = (LayoutParams) view.getLayoutParams();
        dividerParams.addRule(ABOVE, mBottomLayout.getId());
        addView(view);

        mViewPager = new ViewPager(context);
        // The MATCH_PARENT height is bounded by the BELOW and ABOVE rules, so the pager fills
        // exactly the space between the indicator strip and the divider.
        LayoutParams pagerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pagerParams.addRule(ABOVE, view.getId());
        pagerParams.addRule(BELOW, mConsoleTabPagerIndicator.getId());
        mViewPager.setLayoutParams(pagerParams);
        mViewPager.setBackgroundColor(ResManager.getInstance().getColor(context, "log_console_white"));
        addView(mViewPager);
    }

    /**
     * The clear and hide buttons get their click listeners from ConsoleView.
     */
    private void initBottom() {
        // The bar holds the clear button, then a vertical divider, then the hide button; with
        // equal weights, each button takes half the width left over after the divider.
        mClearBtn = genarateButton();
        mClearBtn.setText(ResManager.getInstance().getString(getContext(), "console_clear"));
        mBottomLayout.addView(mClearBtn);
        mBottomLayout.addView(genarateDivider(1));
        mHideBtn = genarateButton();
        mHideBtn.setText(ResManager.getInstance().getString(getContext(), "console_hide"));
        mBottomLayout.addView(mHideBtn);
    }

    /**
     * These getters return the children built in init; ConsoleView uses them in place of
     * findViewById when this layout is its fallback.
     */
    public ConsoleModuleView getConsoleModuleView() {
        return mConsoleModuleView;
    }

    public ConsoleTabPagerIndicator getConsoleTabPagerIndicator() {
        return mConsoleTabPagerIndicator;
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public TextView getClearBtn() {
        return mClearBtn;
    }

    public TextView getHideBtn() {
        return mHideBtn;
    }
}
