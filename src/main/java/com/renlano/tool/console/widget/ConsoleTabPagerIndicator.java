/*
 * Builds a row of equal-width ConsoleTab views from an array of names and keeps three things in
 * step: the highlighted tab, the ViewPager page and the ConsoleAdapter selection. A tap on a tab
 * and a page change caused by swiping both end in setSelect. setViewPager must be called before
 * setTabs, because setTabs selects tab 0, and setSelect reads the pager and casts its adapter to
 * ConsoleAdapter.
 */
package com.renlano.tool.console.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.renlano.tool.console.adapter.ConsoleAdapter;
import com.renlano.tool.console.log.PLog;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * @des tab indicator
 */
class ConsoleTabPagerIndicator extends LinearLayout {
    private List<ConsoleTab> mConsoleTabs;
    private Context mContext;
    private ViewPager mViewPager;

    public ConsoleTabPagerIndicator(Context context) {
        this(context, null);
    }

    public ConsoleTabPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ConsoleTabPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setHorizontalGravity(LinearLayout.HORIZONTAL);
        mConsoleTabs = new ArrayList<ConsoleTab>();
    }

    /**
     * Repaints every tab and then moves the pager. When the page actually changes, the pager's
     * listener calls back here with the same position, and that repeated call finds the pager
     * already on that page.
     */
    private void setSelect(int position) {
        for (int i = 0; i < mConsoleTabs.size(); i++) {
            ConsoleTab consoleTab = mConsoleTabs.get(i);
            consoleTab.setSelect(mContext, i == position);
        }
        mViewPager.setCurrentItem(position);
        ((ConsoleAdapter) mViewPager.getAdapter()).setSelect(position);
    }

    /**
     * A null or empty array is rejected outright. Blank names inside the array are skipped, and
     * index counts only the kept ones, so {"All", "", "Error"} makes tabs 0 and 1.
     */
    public void setTabs(String[] tabs) {
        if (tabs == null || tabs.length < 1) {
            PLog.e("tab is null!!!");
            throw new NullPointerException("tab is null!!!");
        }

        // A single params object with width 0 and weight 1 is shared by every tab, which splits
        // the row equally.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        // One listener instance serves all tabs; each tab supplies its own position when it calls
        // it.
        OnTabClickListener onTabClickListener = new OnTabClickListener();

        int index = 0;
        for (int i = 0; i < tabs.length; i++) {
            String tabName = tabs[i];
            if (TextUtils.isEmpty(tabName)) {
                continue;
            }
            ConsoleTab consoleTab = new ConsoleTab(mContext);
            consoleTab.setLayoutParams(layoutParams);
            consoleTab.setTab(tabName, index);
            consoleTab.setOnTabClickListener(onTabClickListener);
            addView(consoleTab);
            mConsoleTabs.add(consoleTab);
            index++;
        }

        // An array of only blank names leaves no tab to select, so it fails here rather than
        // inside setSelect(0).
        if (mConsoleTabs.size() <= 0) {
            PLog.e("The count of tabs that has name is 0!!!");
            throw new NullPointerException("The count of tabs that has name is 0!!!");
        }

        setSelect(0);
    }

    public void setViewPager(ViewPager viewPager) {
        this.mViewPager = viewPager;
        this.mViewPager.setOnPageChangeListener(mOnPageChangeListener);
    }

    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            setSelect(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    class OnTabClickListener implements ConsoleTab.OnTabClickListener {
        @Override
        public void onClick(int position) {
            setSelect(position);
        }
    }
}
