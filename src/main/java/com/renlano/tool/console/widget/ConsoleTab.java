/*
 * Draws one tab as a centered label with a thin bar along its bottom edge, and reports its
 * position to a listener when tapped. The owner assigns the name and position through setTab and
 * switches the colors of both label and bar through setSelect.
 */
package com.renlano.tool.console.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlano.tool.console.utils.ResManager;

/**
 * @des tab
 */
class ConsoleTab extends RelativeLayout {

    private TextView mTabTv;
    private View mIndicator;
    /**
     * Position passed back through OnTabClickListener; while it is still -1, before setTab runs,
     * taps are ignored.
     */
    private int mIndex = -1;

    private OnTabClickListener mOnTabClickListener;

    public interface OnTabClickListener {
        void onClick(int position);
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.mOnTabClickListener = onTabClickListener;
    }

    public ConsoleTab(Context context) {
        this(context, null);
    }

    public ConsoleTab(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ConsoleTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        mTabTv = new TextView(context);
        // The label fills the whole tab, so its centered gravity centers the text within the tab;
        // the indicator is added afterwards, so it is drawn on top, along the bottom edge.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mTabTv.setLayoutParams(layoutParams);
        mTabTv.setTextColor(ResManager.getInstance().getColor(context, "log_console_black"));
        mTabTv.setTextSize(ResManager.getInstance().getDimen(context, "log_console_text_size_tab", false));
        mTabTv.setGravity(Gravity.CENTER);
        addView(mTabTv);

        mIndicator = new View(context);
        int height = ResManager.getInstance().getDimen(context, "log_console_indicator_height");
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        indicatorParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        mIndicator.setBackgroundColor(ResManager.getInstance().getColor(context, "log_console_gray_dark"));
        mIndicator.setLayoutParams(indicatorParams);
        addView(mIndicator);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTabClickListener != null) {
                    if (mIndex > -1) {
                        mOnTabClickListener.onClick(mIndex);
                    }
                }
            }
        });
    }

    /**
     * ConsoleTabPagerIndicator calls this on every tab with true for only one of them, so exactly
     * one tab shows the select color on both label and bar.
     */
    public void setSelect(Context context, boolean isSelect) {
        if (isSelect) {
            mTabTv.setTextColor(ResManager.getInstance().getColor(getContext(), "log_console_tab_select"));
            mIndicator.setBackgroundColor(ResManager.getInstance().getColor(getContext(), "log_console_tab_select"));
        } else {
            mTabTv.setTextColor(ResManager.getInstance().getColor(getContext(), "log_console_black"));
            mIndicator.setBackgroundColor(ResManager.getInstance().getColor(getContext(), "log_console_gray_dark"));
        }
    }

    /**
     * Storing the index here is what enables clicks; ConsoleTabPagerIndicator passes consecutive
     * indices that skip blank names.
     */
    public void setTab(String tabName, int index) {
        mIndex = index;
        mTabTv.setText(tabName);
    }
}
