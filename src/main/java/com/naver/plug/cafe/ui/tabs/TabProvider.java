/*
 * Turns a list of tab types into tab entries, each pairing a type with an icon resource and the
 * screen shown for it. Subclasses supply two hooks: getTabTypes chooses which types appear and in
 * what order, and createTab builds the tab for one type. createTabs walks the type list in order,
 * and getTabs combines both hooks with the flag false. DefaultTabProvider is the stock
 * implementation and chooses screens according to SdkConfig.
 */
package com.naver.plug.cafe.ui.tabs;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.ui.article.main.ArticlesMainFragmentView;
import com.naver.plug.ui.banner.BannersFragmentView;
import com.naver.plug.ui.media.tabs.MediaTab;
import com.naver.plug.ui.media.tabs.MediaTabFragmentView;
import com.naver.plug.ui.profile.ProfileMainFragmentView;
import com.naver.plug.ui.samsung.SamsungHomeFragmentView;
import com.naver.plug.ui.search.SearchArticlesFragmentView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 탭 목록을 구성하기 위한 클래스입니다.<br>
 */
public abstract class TabProvider {

    List<Tab> getTabs() {
        return createTabs(getTabTypes(false));
    }

    /**
     * 전달된 탭 타입들로 tabs 를 생성합니다.
     *
     * @return 수정할 수 없는 Tab list
     */
    List<Tab> createTabs(List<Tab.Type> tabTypes) {
        // Keeps the order of tabTypes. Duplicate types produce separate tabs, each with its own
        // new screen, and an empty list gives an empty result.
        List<Tab> tabs = new ArrayList<>();
        for (Tab.Type type : tabTypes) {
            tabs.add(createTab(type));
        }

        // Callers get a read-only view, so adding or removing tabs throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(tabs);
    }

    /**
     * 탭 타입을 받아 해당 탭을 생성합니다.
     *
     * @param type 생성하고자 하는 탭
     * @return 생성된 탭
     */
    public abstract Tab createTab(Tab.Type type);

    /**
     * 구성할 탭 타입 목록을 반환합니다.
     *
     * @return the tab types
     */
    public abstract List<Tab.Type> getTabTypes(boolean Emptyable);

    public static class DefaultTabProvider extends TabProvider {

        @Override
        public Tab createTab(Tab.Type tabType) {
            // A null tabType makes the switch throw NullPointerException before any case runs.
            switch (tabType) {
                case BANNERS:
                    // On Samsung configurations the first tab shows a different home screen but
                    // keeps the same icon.
                    if (SdkConfig.isSamsung()) {
                        return new Tab(tabType, R.drawable.cf_btn_navi1,
                                SamsungHomeFragmentView.newInstance(SdkConfig.getContext()));
                    } else {
                        return new Tab(tabType, R.drawable.cf_btn_navi1,
                                BannersFragmentView.newInstance(SdkConfig.getContext()));
                    }
                case NOTICE:
                    return new Tab(tabType, R.drawable.cf_btn_navi2,
                            ArticlesMainFragmentView.newInstance(SdkConfig.getContext(), 0));
                case ALL_MEDIA:
                    return new Tab(tabType, R.drawable.cf_btn_navi3,
                            MediaTabFragmentView.newInstance(SdkConfig.getContext(), MediaTab.Type.PHOTOS));
                case SEARCH:
                    return new Tab(tabType, R.drawable.cf_btn_navi4,
                            SearchArticlesFragmentView.newInstance(SdkConfig.getContext()));
                case NONE:
                    // NONE gets icon 0 and a null screen, so its tab carries neither an icon nor a
                    // view.
                    return new Tab(tabType, 0, null);
                case PROFILE:
                    // Passes false, "-1" and true, whereas MediaTabs.showProfile passes true and a
                    // caller-supplied user key.
                    return new Tab(tabType, R.drawable.cf_btn_navi5,
                            ProfileMainFragmentView.newInstance(SdkConfig.getContext(), false, "-1", true));
                default:
                    // Reached by any Tab.Type value not handled above.
                    throw new IllegalArgumentException("지원하지 않는 type 입니다.");
            }
        }

        @Override
        public List<Tab.Type> getTabTypes(boolean Emptyable) {
            // When Emptyable is true, the NONE slot is left out whatever isEmptyTabEnabled says.
            if (Emptyable) {
                return Arrays.asList(Tab.Type.BANNERS,
                        Tab.Type.NOTICE,
                        Tab.Type.ALL_MEDIA,
                        Tab.Type.SEARCH,
                        Tab.Type.PROFILE);
            }
            // With the empty tab enabled, NONE sits fifth, between SEARCH and PROFILE, giving six
            // tabs instead of five.
            if (SdkConfig.isEmptyTabEnabled()) {
                return Arrays.asList(Tab.Type.BANNERS,
                        Tab.Type.NOTICE,
                        Tab.Type.ALL_MEDIA,
                        Tab.Type.SEARCH,
                        Tab.Type.NONE,
                        Tab.Type.PROFILE);
            } else {
                // Arrays.asList returns fixed-size lists, so callers cannot add or remove types
                // from the result.
                return Arrays.asList(Tab.Type.BANNERS,
                        Tab.Type.NOTICE,
                        Tab.Type.ALL_MEDIA,
                        Tab.Type.SEARCH,
                        Tab.Type.PROFILE);
            }
        }
    }
}
