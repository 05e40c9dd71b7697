/*
 * Bundles a tab's kind, icon resource id and screen into one value whose fields are set once in
 * the constructor and only read through the getters.
 */
package com.naver.plug.cafe.ui.tabs;

import com.naver.plug.ui.base.FragmentView;

/**
 * One tab of the tab bar: its type, its icon and the screen it shows (NONE has neither).
 */
public class Tab {
    private final Type type;
    private final int iconRes;
    private final FragmentView view;

    /**
     * Any argument may be absent for NONE; nothing here checks for a null view or a zero icon id.
     */
    public Tab(Type type, int iconRes, FragmentView view) {
        this.type = type;
        this.iconRes = iconRes;
        this.view = view;
    }

    public Type getType() {
        return type;
    }

    public int getIconRes() {
        return iconRes;
    }

    public FragmentView getView() {
        return view;
    }

    public enum Type {
        BANNERS, NOTICE, ALL_MEDIA, SEARCH, NONE, PROFILE
    }
}
