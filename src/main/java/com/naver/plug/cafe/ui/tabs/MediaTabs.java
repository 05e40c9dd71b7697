/*
 * Keeps the tab screen and the screens opened above it in the shared PlugFragmentManager
 * singleton, and finds each one by its string tag. showTabs adds the tab screen under the fixed
 * tab tag. Every lookup, forwarding call and child add then goes through getTabsFragment, which
 * finds the tab screen by that tag, and the forwarding calls do nothing until it is there. Child
 * screens get the child prefix and are pushed onto the back stack. showFragment decides whether a
 * new child replaces the screen under the same tag or stacks beside it under a time-stamped tag.
 * The tab list itself comes from a TabProvider that must be set beforehand.
 */
package com.naver.plug.cafe.ui.tabs;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.StartTo;
import com.naver.plug.cafe.api.ConnectionResponse;
import com.naver.plug.cafe.api.requests.ArticleListRequests;
import com.naver.plug.cafe.api.requests.article.detail.ArticleDetailRequest;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.profile.articles.ProfileTab;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.ui.article.detail.ArticleDetailFragmentView;
import com.naver.plug.ui.article.detail.cafe.CafeWebViewArticleDetailFragmentView;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;
import com.naver.plug.ui.article.individual.IndividualArticlesBoardFragmentView;
import com.naver.plug.ui.article.popular.PopularArticlesFragmentView;
import com.naver.plug.ui.article.profile.ProfileArticlesTabFragmentView;
import com.naver.plug.ui.article.write.WriteFragmentView;
import com.naver.plug.ui.base.FragmentView;
import com.naver.plug.ui.info.InfoFragmentView;
import com.naver.plug.ui.media.AllMediaFragmentView;
import com.naver.plug.ui.profile.ProfileMainFragmentView;
import com.naver.plug.ui.tab.TabsFragmentView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 탭 화면(TabsFragmentView)과 그 안에 추가되는 하위 화면들을 관리하는 클래스입니다.
 */
public class MediaTabs {

    /**
     * 탭 화면의 태그와 하위 화면 태그의 접두어
     */
    private final static String TABS = "plug.sdk.tabs";
    /**
     * Child tags start with this prefix. That is how getChildTags tells screens opened above the
     * tabs apart from the tab screen, whose tag lacks it.
     */
    private static final String CHILD_PREFIX = "plug.sdk.child.";


    /**
     * Shared by all static calls. getTabs, createTabs and getTabTypes dereference it, so
     * setTabProvider must be called before any of them or they throw NullPointerException.
     */
    private static TabProvider tabProvider;

    /**
     * 현재 추가된 탭 화면을 반환합니다.
     *
     * @return 탭 화면, 없으면 null
     */
    public static TabsFragmentView getTabsFragment() {
        // The cast yields null when no screen is registered under the tab tag, and the callers
        // below check for that.
        return (TabsFragmentView) getFragmentManager().findFragmentByTag(TABS);
    }

    public static void setTabProvider(TabProvider tabProvider) {
        MediaTabs.tabProvider = tabProvider;
    }

    /**
     * 기본 탭 목록을 반환합니다.
     *
     * @return the tabs
     */
    public static List<Tab> getTabs() {
        // In the base TabProvider this is createTabs(getTabTypes(false)), so each call builds new
        // tab screens.
        return tabProvider.getTabs();
    }

    /**
     * 전달된 탭 타입들로 탭 목록을 생성합니다.
     *
     * @return the tabs
     */
    public static List<Tab> createTabs(List<Tab.Type> tabTypes) {
        return tabProvider.createTabs(tabTypes);
    }

    /**
     * 구성할 탭 타입 목록을 반환합니다.
     *
     * @return the tab types
     */
    public static List<Tab.Type> getTabTypes(boolean isTotalDisconnected) {
        // isTotalDisconnected becomes the provider's Emptyable flag. In DefaultTabProvider, true
        // yields the five types without NONE regardless of the empty-tab setting.
        return tabProvider.getTabTypes(isTotalDisconnected);
    }


    /**
     * 전달된 타입의 탭을 선택합니다.
     *
     * @param type the type to show
     */
    public static void selectTab(Tab.Type type) {
        // Like the other forwarding methods below, this silently does nothing when the tab screen
        // has not been added.
        TabsFragmentView fragment = getTabsFragment();
        if (fragment == null) {
            return;
        }
        fragment.selectTab(type);
    }

    public static void refreshTabs() {
        TabsFragmentView fragment = getTabsFragment();
        if (fragment == null) {
            return;
        }
        fragment.refresh();
    }


    public static void resetTabs() {
        TabsFragmentView fragment = getTabsFragment();
        if (fragment == null) {
            return;
        }
        fragment.reset();
    }

    /**
     * 탭 화면에 응답을 전달합니다.
     *
     * @param response
     */
    public static void updateTabs(Response response) {
        TabsFragmentView fragment = getTabsFragment();
        if (fragment == null) {
            return;
        }
        fragment.update(response);
    }


    /**
     * 가장 먼저 추가된 하위 화면을 제거합니다.
     */
    public static void removeFirstChild() {
        // getChildTags builds a fresh list filtered from the manager's tags. "First" therefore
        // means first in the order the manager reports them, and non-child tags such as the tab
        // tag are never removed here.
        List<String> tags = getChildTags();
        if (tags.isEmpty()) {
            return;
        }

        removeFragment(tags.get(0));
    }


    /**
     * 가장 나중에 추가된 하위 화면을 제거합니다.
     */
    public static void removeLastChild() {
        List<String> tags = getChildTags();
        if (tags.isEmpty()) {
            return;
        }
        // Takes the last element of the same filtered list. With only one child, this removes the
        // same screen as removeFirstChild.
        removeFragment(tags.get(tags.size() - 1));
    }

    /**
     * 현재 선택된 탭 타입을 반환합니다.
     *
     * @return 선택된 탭 타입, 탭 화면이 없으면 null
     */
    public static Tab.Type getSelectedTabType() {
        // A null result means the tab screen is absent, not that no tab is selected.
        TabsFragmentView fragment = getTabsFragment();
        if (fragment == null) {
            return null;
        }
        return fragment.getSelectedTabType();
    }

    private static PlugFragmentManager getFragmentManager() {
        return PlugFragmentManager.getInstance();
    }

    /**
     * 하위 화면용 태그를 만듭니다.
     *
     * @param tag the tag
     * @return CHILD_PREFIX 가 붙은 태그
     */
    private static String childTag(String tag) {
        // For example, "write" becomes "plug.sdk.child.write", the tag getWriteFragment later
        // looks up.
        return CHILD_PREFIX + tag;
    }

    /**
     * @param manager the manager
     * @return manager 의 태그 목록, manager 가 null 이면 빈 목록
     */
    private static List<String> getManagerTags(PlugFragmentManager manager) {
        // A null manager yields an immutable empty list, so getChildTags returns nothing to
        // remove.
        if (manager == null) {
            return Collections.emptyList();
        }
        return manager.getTags();
    }

    /**
     * 하위 화면 태그만 추려서 반환합니다.
     *
     * @return the child tags
     */
    private static List<String> getChildTags() {
        List<String> tags = new ArrayList<>();
        // Copies only prefixed tags into a new list, so removing screens afterwards does not
        // change the list being iterated.
        for (String tag : getManagerTags(getFragmentManager())) {
            if (isChildTag(tag)) {
                tags.add(tag);
            }
        }
        return tags;
    }

    /**
     * 현재 시간을 붙여 겹치지 않는 태그를 만듭니다.
     *
     * @param tag the tag
     * @return 고유 태그
     */
    private static String uniqueTag(String tag) {
        // Appends the current clock value in milliseconds. With a clock of 12345,
        // "plug.sdk.child.replies" becomes "plug.sdk.child.replies12345", which still starts with
        // the child prefix.
        return tag + System.currentTimeMillis();
    }

    private static boolean isChildTag(String tag) {
        // TextUtils.isEmpty also covers null, so null or empty tags are never treated as children.
        return !TextUtils.isEmpty(tag) && tag.startsWith(CHILD_PREFIX);
    }

    /**
     * 탭 화면 안에 하위 화면을 추가합니다.
     * isUniue 이면 고유 태그로 새로 추가하고, 아니면 같은 태그의 기존 화면을 제거한 뒤 추가합니다.
     *
     * @param tag     the tag
     * @param isUniue the is uniue
     */
    private static void showFragment(FragmentView fragment, String tag, boolean isUniue) {
        // Unique mode leaves any existing screen under the base tag in place and stacks a new one,
        // so several reply or detail screens can be open at once.
        if (isUniue) {
            tag = uniqueTag(tag);
        } else {
            // Non-unique mode asks the manager to drop the screen under the same tag first, so the
            // new screen takes its place instead of stacking.
            removeFragment(tag);
        }

        // The back-stack entry uses the final tag, so a time-stamped screen gets its own entry.
        // The screen goes into the tab screen's tab_contents container.
        getFragmentManager().beginTransaction()
                .add(fragment, tag, getTabsFragment(), R.id.tab_contents)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * @param tag TAG the tag
     */
    private static void removeFragment(String tag) {
        getFragmentManager().remove(tag);
    }

    public static void showCafeInfo() {
        // Uses the fixed child tag without removing an earlier screen. Unlike showFragment, it
        // places the screen in glink_contents rather than tab_contents.
        final String tag = childTag("cafeInfo");

        InfoFragmentView fragment = InfoFragmentView.newInstance(SdkConfig.getContext());

        getFragmentManager().beginTransaction()
                .add(fragment, tag, getTabsFragment(), R.id.glink_contents)
                .addToBackStack(tag)
                .commit();
    }

    public static void showTabs(Context context, View parent, StartTo startTo) {
        final TabsFragmentView tabsFragmentView = TabsFragmentView.newInstance(context, startTo);
        // The tab screen goes into the caller's parent view under the fixed tab tag. Unlike child
        // screens, it is not put on the back stack.
        getFragmentManager().beginTransaction()
                .add(tabsFragmentView, TABS, (ViewGroup) parent, R.id.glink)
                .commit();
    }

    public static void showPopularArticles(boolean addToBackStack) {
        // addToBackStack is passed as showFragment's uniqueness flag: true stacks a time-stamped
        // screen, false replaces the one under "articles". showIndividualArticles shares that tag,
        // so in non-unique mode each replaces the other.
        showFragment(PopularArticlesFragmentView.newInstance(SdkConfig.getContext()), childTag("articles"), addToBackStack);
    }

    public static void showIndividualArticles(int boardId, boolean isAllNotice, boolean addToBackStack) {
        showFragment(IndividualArticlesBoardFragmentView.newInstance(SdkConfig.getContext(), boardId, isAllNotice), childTag("articles"), addToBackStack);
    }

    public static void showAllMedia(Menu menu) {
        // Always non-unique, so a second call replaces the media screen shown for the previous
        // menu.
        showFragment(AllMediaFragmentView.newInstance(SdkConfig.getContext(), menu), childTag("allMedia"), false);
    }

    /**
     * @param userKey  the user key
     * @param isMyself 카페 모드에서만 반영됩니다.
     */
    public static void showProfile(String userKey, boolean isMyself) {
        // isMyself only reaches the screen in cafe mode; otherwise false is passed whatever the
        // caller gives.
        final ProfileMainFragmentView profileFragment = ProfileMainFragmentView.
                newInstance(SdkConfig.getContext(), true, userKey, SdkConfig.isCafe() && isMyself);

        showFragment(profileFragment, childTag("profile"), false);
    }

    /**
     * @param userKey  the user key
     * @param isMyself the is myself
     * @param type     the type
     */
    public static void showProfileArticles(String userKey, boolean isMyself, ProfileTab.Type type) {
        // The factory takes isMyself and type before userKey, which is a different order from this
        // method's parameters.
        final ProfileArticlesTabFragmentView articlesFragment =
                ProfileArticlesTabFragmentView.newInstance(SdkConfig.getContext(), isMyself, type, userKey);
        showFragment(articlesFragment, childTag("profileArticles"), false);
    }


    /**
     * @param articleId the article id
     */
    public static void showLinkArticle(int articleId) {
        // Always opens the web-view detail screen, whatever the mode, and replaces any earlier one
        // under "link.article".
        showFragment(CafeWebViewArticleDetailFragmentView.newInstance(SdkConfig.getContext(), articleId),
                childTag("link.article"), false);
    }

    public static void showWrite(WritingArticle article) {
        // Passes false for both isEdit and canChangeBoardId.
        showWrite(article, false, false);
    }

    /**
     * 글쓰기 화면을 엽니다. 카페 모드가 아니면 커뮤니티 정보를 먼저 받아 게시판이 유효할 때만 엽니다.
     */
    public static void showWrite(final WritingArticle article, final boolean isEdit, final boolean canChangeBoardId) {
        // A null article returns without opening anything or sending a request.
        if (article == null) {
            return;
        }

        // Computed before the branch and declared final so the anonymous listener can capture it.
        final String tag = childTag("write");

        // In cafe mode the screen opens at once; otherwise opening waits for the community info
        // request.
        if(SdkConfig.isCafe()){
            showWriteFragment(article, isEdit, canChangeBoardId, tag, R.id.glink_contents);
        }else{
            ArticleListRequests.requestCommunityInfo(SdkConfig.getContext(), new RequestListener<Response>() {
                @Override
                public void onSuccess(@NonNull Response response) {
                    // The response is cast to MootCommunityInfo, so the request must deliver that
                    // type here.
                    MootResponses.MootCommunityInfo communityInfo = (MootResponses.MootCommunityInfo) response;

                    // If validation fails, the screen is not opened and nothing is reported. The
                    // community info is stored on the article before the screen is built from it.
                    if(communityInfo.checkBoardsValidation()){
                        article.setCommunityInfo(communityInfo);
                        showWriteFragment(article, isEdit, canChangeBoardId, tag, R.id.glink_contents);
                    }
                }
                // A failed request likewise leaves the write screen unopened.
                @Override
                public void onFailure(@NonNull PlugError plugError) {
                }
            });
        }
    }

    /**
     * @return write fragment view
     */
    public static WriteFragmentView getWriteFragment() {
        // Matches the fixed tag used by showWrite, which never time-stamps it. Returns null when
        // no write screen is present.
        final String tag = childTag("write");
        return (WriteFragmentView) getFragmentManager().findFragmentByTag(tag);
    }


    /**
     * Unlike showFragment, this neither removes an earlier screen under the tag nor time-stamps
     * it. It adds into the given container, which is glink_contents at both call sites.
     */
    private static void showWriteFragment(WritingArticle article, boolean isEdit, boolean canChangeBoardId, String tag, int containerId) {
        WriteFragmentView fragment = WriteFragmentView.newInstance(SdkConfig.getContext(), article, isEdit, canChangeBoardId);
        getFragmentManager().beginTransaction()
                .add(fragment, tag, getTabsFragment(), containerId)
                .addToBackStack(tag)
                .commit();
    }

    public static void showMootReplies(int articleId,
                                       int selectedReplyId,
                                       Comment comment,
                                       boolean canReply) {
        FragmentView fragment = MootArticleDetailFragmentView.newInstance(SdkConfig.getContext(),
                articleId,
                selectedReplyId,
                comment,
                canReply);
        // Unique mode, so each call adds another replies screen above any earlier one rather than
        // replacing it.
        showFragment(fragment, childTag("replies"), true);
    }

    public static void showArticleReplies(int articleId,
                                          ConnectionResponse.ResponseListener articleListener,
                                          ArticleDetailRequest request,
                                          boolean canReply) {
        ArticleDetailFragmentView fragment = ArticleDetailFragmentView.
                newInstance(SdkConfig.getContext(), articleId, articleListener, request, canReply);
        showFragment(fragment, childTag("replies"), true);
    }


    public static void showArticleDetail(int articleId) {
        // Cafe mode picks the web-view detail screen, otherwise the moot detail screen. Both use
        // the time-stamped "article" base tag, so detail screens stack.
        FragmentView fragment =
                        SdkConfig.isCafe() ?
                              CafeWebViewArticleDetailFragmentView.newInstance(SdkConfig.getContext(), articleId) :
                              MootArticleDetailFragmentView.newInstance(SdkConfig.getContext(), articleId);

        showFragment(fragment, childTag("article"), true);
    }
}
