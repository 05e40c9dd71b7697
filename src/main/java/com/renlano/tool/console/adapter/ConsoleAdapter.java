/*
 * Pages log lists by tab: each tab title gets its own ListView, but all of them share one
 * LogAdapter, so every page shows the same filtered data. Choosing a tab or a log type re-runs
 * that shared adapter's filter. The filter uses the current type and a level derived from the tab
 * title. Added or cleared logs go straight to the shared adapter.
 */
package com.renlano.tool.console.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renlano.tool.console.model.ConsoleLog;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 打印菜单适配器
 *
 */
public class ConsoleAdapter extends PagerAdapter {

    private String[] mPagerTitles;
    private List<ListView> mListViews;
    private LogAdapter mLogAdapter;
    private int mCurrentTab = 0;
    /**
     * Takes effect only once setSelect or setType calls refreshLog; until then LogAdapter has no
     * type set.
     */
    private String mCurrentType = "sdk";

    public ConsoleAdapter(final Context context, String[] tabs) {
        mPagerTitles = tabs;
        mListViews = new ArrayList<>();
        mLogAdapter = new LogAdapter(context,new ArrayList<ConsoleLog>());
        // One ListView per title, all bound to the same LogAdapter instance.
        for (int i = 0; i < tabs.length; i++) {
            ListView listView = new ListView(context);
            listView.setAdapter(mLogAdapter);
            mListViews.add(listView);
        }
    }

    /**
     * Maps the title to a level: "Error", "Debug" and "Info" are lowercased, "Warn" becomes
     * "warning", and any other title such as "All" gives "", which means no level filter. For
     * example, index 4 of ConsoleManager's tabs is "Error", giving "error".
     */
    private void refreshLog() {
        String tabTitle = mPagerTitles[mCurrentTab];

        if ("Error".equals(tabTitle)
                || "Debug".equals(tabTitle)
                || "Info".equals(tabTitle)) {
            mLogAdapter.setLogLevel(mCurrentType, tabTitle.toLowerCase());
        } else if ("Warn".equals(tabTitle)) {
            mLogAdapter.setLogLevel(mCurrentType, "warning");
        } else {
            mLogAdapter.setLogLevel(mCurrentType, "");
        }
    }

    public void addLog(ConsoleLog log) {
        mLogAdapter.addLog(log);
    }

    public void addLog(List<ConsoleLog> logList) {
        mLogAdapter.addLog(logList);
    }

    public void clearLog() {
        mLogAdapter.clearLog();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the ListView stays in mListViews and is added again by
        // instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mPagerTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPagerTitles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The prebuilt ListView is returned as the page key, which isViewFromObject matches by
        // identity.
        ListView listView = mListViews.get(position);

        container.addView(listView);

        return listView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * The index must be within mPagerTitles, otherwise refreshLog throws.
     */
    public void setSelect(int select) {
        mCurrentTab = select;
        refreshLog();
    }

    public void setType(String type) {
        mCurrentType = type;
        refreshLog();
    }
}
