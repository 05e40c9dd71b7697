/*
 * Hosts a row of tab buttons and the content area of the selected tab. newInstance sets the
 * default tab provider on MediaTabs, inflates the layout and builds one equally weighted TextView
 * per tab. The first tab is selected only when the view is first attached, and an ARTICLE start
 * target then opens that article over it. Every selection removes the fragments tagged with the
 * child prefix, swaps the tab's view into the content area and marks its button. The tabs list and
 * the bar's children must stay index-aligned, because show walks both with one index.
 */
package com.naver.plug.ui.tab;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.StartTo;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.tabs.MediaTabs;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.ui.tabs.TabProvider;
import com.naver.plug.core.api.Response;
import com.naver.plug.ui.base.FragmentView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tab bar and the selected tab's screen (in tab_contents, under the screens MediaTabs stacks
 * there); glink_contents covers both for the screens that take the whole window.
 */
public class TabsFragmentView extends FragmentView {
    /**
     * Fragments whose tags begin with this prefix count as screens stacked over the tabs. show
     * removes all of them on every selection.
     */
    private static final String CHILD_PREFIX = "plug.sdk.child.";
    /**
     * Kept in the same order as tabBar's children, which setTabs adds one per tab.
     */
    private final List<Tab> tabs = new ArrayList<>();
    private ViewGroup tabBar;
    private ViewGroup tabContents;
    private Tab selected;
    private StartTo startTo;
    /**
     * Keeps a later detach and re-attach from selecting the first tab again and reopening the
     * start article.
     */
    private boolean started;

    public TabsFragmentView(Context context) {
        super(context);
    }

    public static TabsFragmentView newInstance(Context context, StartTo startTo) {
        // The provider is set before getTabs is called below.
        MediaTabs.setTabProvider(new TabProvider.DefaultTabProvider());
        TabsFragmentView view = new TabsFragmentView(context);
        LayoutInflater.from(context).inflate(R.layout.plug_tabs, view, true);
        view.tabBar = view.findViewById(R.id.tab_bar);
        view.tabContents = view.findViewById(R.id.tab_contents);
        view.startTo = startTo;
        view.setTabs(MediaTabs.getTabs());
        return view;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!started) {
            started = true;
            // Needs at least one tab, or get(0) throws. If the first tab has no view, selectTab
            // does nothing and no tab is shown.
            selectTab(tabs.get(0).getType());
            if (startTo != null && startTo.type == StartTo.Type.ARTICLE) {
                MediaTabs.showArticleDetail(startTo.articleId);
            }
        }
    }

    private void setTabs(List<Tab> newTabs) {
        // The old view is removed and the selection cleared, so the next show sees a different tab
        // and adds that tab's view.
        if (selected != null) {
            tabContents.removeView(selected.getView());
            selected = null;
        }
        tabs.clear();
        tabs.addAll(newTabs);
        tabBar.removeAllViews();
        // Words are indexed by the type's ordinal. The array needs an entry for every ordinal in
        // use, or the lookup throws ArrayIndexOutOfBoundsException.
        String[] words = getResources().getStringArray(R.array.plug_tab_words);
        for (Tab tab : tabs) {
            TextView icon = new TextView(getContext());
            icon.setText(words[tab.getType().ordinal()]);
            icon.setTextColor(Color.DKGRAY);
            icon.setGravity(Gravity.CENTER);
            // An icon resource of 0 means the button shows text only.
            if (tab.getIconRes() != 0) {
                icon.setCompoundDrawablesWithIntrinsicBounds(0, tab.getIconRes(), 0, 0);
            }
            // A tab without a view gets a disabled button, and selectTab skips such a tab as well.
            icon.setEnabled(tab.getView() != null);
            // The listener captures the type, not the Tab. After refresh swaps in a new Tab of
            // that type, a click still finds the current one.
            icon.setOnClickListener(v -> selectTab(tab.getType()));
            tabBar.addView(icon, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * Shows the tab's screen and closes the screens stacked over the tabs; a tab without a
     * screen (NONE) is not selectable.
     */
    public void selectTab(Tab.Type type) {
        // The first tab of that type with a view is shown. When none matches, the current
        // selection stays as it is.
        for (Tab tab : tabs) {
            if (tab.getType() == type && tab.getView() != null) {
                show(tab);
                return;
            }
        }
    }

    private void show(Tab tab) {
        PlugFragmentManager manager = PlugFragmentManager.getInstance();
        // This runs even when the tab is already selected, so tapping the current tab closes the
        // screens stacked over it.
        for (String tag : manager.getTags()) {
            if (tag.startsWith(CHILD_PREFIX)) {
                manager.remove(tag);
            }
        }
        // Reselecting the same tab keeps its view in place instead of adding it twice.
        if (selected != tab) {
            if (selected != null) {
                tabContents.removeView(selected.getView());
            }
            selected = tab;
            // Adding at index 0 puts the tab's view below any views already in tabContents.
            tabContents.addView(tab.getView(), 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        for (int i = 0; i < tabs.size(); i++) {
            // Relies on bar child i belonging to tabs.get(i).
            tabBar.getChildAt(i).setSelected(tabs.get(i) == tab);
        }
    }

    /**
     * Shows the selected tab with a new screen, which loads again.
     */
    public void refresh() {
        if (selected == null) {
            return;
        }
        // The position is taken before the list changes, so the new Tab takes the old one's slot
        // and keeps the bar's alignment.
        int index = tabs.indexOf(selected);
        // Builds a new Tab of the same type, with a new view.
        Tab fresh = MediaTabs.createTabs(Collections.singletonList(selected.getType())).get(0);
        tabContents.removeView(selected.getView());
        // Clearing selected makes show treat fresh as a change and add its view. The old view was
        // removed on the line above.
        selected = null;
        tabs.set(index, fresh);
        show(fresh);
    }

    /**
     * New tabs, the first one selected.
     */
    public void reset() {
        setTabs(MediaTabs.getTabs());
        // Needs at least one tab, as in onAttachedToWindow.
        selectTab(tabs.get(0).getType());
    }

    /**
     * Builds the tabs again after the response changed what they show, keeping the selected one.
     */
    public void update(Response response) {
        // The type is read before setTabs clears the selection. If the new tabs lack that type or
        // its view, nothing is selected. For example, if the selected type is gone, the content
        // area stays empty. The first tab is used only when nothing was selected before.
        Tab.Type type = getSelectedTabType();
        setTabs(MediaTabs.getTabs());
        selectTab(type != null ? type : tabs.get(0).getType());
    }

    public Tab.Type getSelectedTabType() {
        return selected != null ? selected.getType() : null;
    }
}
