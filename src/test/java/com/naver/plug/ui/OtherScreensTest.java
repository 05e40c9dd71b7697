/*
 * Opens the plug-in's main screen from a game activity and checks the tabs and screens it stacks,
 * each against data from a local StandInServer. GameActivity hands out an application context
 * whose resources answer the lounge number and the glink_samsung flag from static fields, so one
 * test build can act as the cafe build (lounge -1) or as a lounge build. open sets those fields,
 * builds the activity and starts NaverCafeManager, and top reads the last tag in
 * PlugFragmentManager to get the screen opened most recently. setUp resets the session and the
 * flags, and tearDown pops every screen so that none carries into the next test.
 */
package com.naver.plug.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.requests.article.detail.ArticleDetailRequest;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.profile.articles.ProfileTab;
import com.naver.plug.cafe.ui.tabs.MediaTabs;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.core.api.Response;
import com.naver.plug.moot.ui.board.BoardPostsAdapter;
import com.naver.plug.ui.article.detail.ArticleDetailFragmentView;
import com.naver.plug.ui.article.detail.cafe.CafeWebViewArticleDetailFragmentView;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;
import com.naver.plug.ui.article.popular.PopularArticlesFragmentView;
import com.naver.plug.ui.article.profile.ProfileArticlesTabFragmentView;
import com.naver.plug.ui.base.FragmentView;
import com.naver.plug.ui.info.InfoFragmentView;
import com.naver.plug.ui.profile.ProfileMainFragmentView;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.moudle.naver.NaverCafeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

/** The tabs and screens that MediaTabs opens, over the stand-in server's cafe and lounge data. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    private StandInServer mServer;
    private Activity mActivity;

    /** The game's activity, in a build whose plug-in shows lounge sLoungeNo (-1: the cafe), Samsung's or not. */
    public static class GameActivity extends Activity {
        /**
         * These are read through the overridden resources. They are static so the activity
         * Robolectric builds sees whatever open set.
         */
        static int sLoungeNo;
        static boolean sSamsung;

        /**
         * Any code that reads resources through the application context gets the patched ones
         * instead of the real application's.
         */
        @Override
        public Context getApplicationContext() {
            final Context app = super.getApplicationContext();
            final Resources base = app.getResources();
            // Uses the same assets, metrics and configuration, and answers only the two ids from
            // the statics. Every other id goes to the base.
            final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public int getInteger(int id) {
                    return id == R.integer.glink_lounge_no ? sLoungeNo : super.getInteger(id);
                }

                @Override
                public boolean getBoolean(int id) {
                    return id == R.bool.glink_samsung ? sSamsung : super.getBoolean(id);
                }
            };
            return new ContextWrapper(app) {
                @Override
                public Resources getResources() {
                    return resources;
                }

                // Returns itself so a further getApplicationContext call still yields the patched
                // resources and not the plain application.
                @Override
                public Context getApplicationContext() {
                    return this;
                }
            };
        }
    }

    @Before
    public void setUp() throws Exception {
        mServer = StandInServer.start(18380);
        // Clears the session singleton, which would otherwise keep state from an earlier test.
        SdkSessionState.getInstance().reset();
        GameActivity.sLoungeNo = -1;
        GameActivity.sSamsung = false;
    }

    @After
    public void tearDown() {
        // popBackStack returns true while it removed a screen, so the loop ends once the stack is
        // empty.
        while (PlugFragmentManager.getInstance().popBackStack()) {
            // closes the plug-in's screens
        }
        mServer.stop();
    }

    /** The game opens the community (on lounge loungeNo): the plug-in's main screen with its tabs. */
    private void open(int loungeNo) {
        // The lounge number is set before the activity is built and started.
        GameActivity.sLoungeNo = loungeNo;
        mActivity = Robolectric.buildActivity(GameActivity.class).setup().get();
        NaverCafeManager.start(mActivity);
        // idle runs only the tasks that are due now. await, by contrast, also advances the clock
        // and sleeps.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The screen stacked last over the tabs. */
    private static FragmentView top() {
        // Assumes at least one tag, since with none tags.get(-1) throws.
        List<String> tags = PlugFragmentManager.getInstance().getTags();
        return PlugFragmentManager.getInstance().findFragmentByTag(tags.get(tags.size() - 1));
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh through getView and must be a TextView. The list's own child
            // views are not used.
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    private static <T extends View> T view(View screen, int id) {
        return screen.findViewById(id);
    }

    private static void tap(ListView list, int position) {
        // Builds a row view for the click, passing the position as both the position and the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // The banners tab lists the cafe's readable notices; a banner opens its article's page (cafe mode).
    @Test
    public void bannerOpensArticlePage() throws Exception {
        open(-1);
        final ListView banners = view(mActivity.getWindow().getDecorView(), R.id.banner_list);
        await(() -> banners.getAdapter().getCount() > 0);
        List<String> titles = rows(banners);
        // Six banners, with article 30 first. The second banner is article 25, so the articles
        // between 30 and 25 are not listed.
        assertEquals("Article 30 of cafe 28000001", titles.get(0));
        assertEquals(6, titles.size());

        tap(banners, 1);
        CafeWebViewArticleDetailFragmentView detail = (CafeWebViewArticleDetailFragmentView) top();
        WebView web = view(detail, R.id.article_web_view);
        // The article opens in a web view that loads the page URL for article 25 of cafe 28000001.
        assertEquals("http://127.0.0.1:18380/cafe/28000001/articles/25/page", shadowOf(web).getLastLoadedUrl());
    }

    // On a lounge build too, a banner opens its cafe article's page.
    @Test
    public void bannerOnLoungeOpensCafeArticlePage() throws Exception {
        open(1);
        final ListView banners = view(mActivity.getWindow().getDecorView(), R.id.banner_list);
        await(() -> banners.getAdapter().getCount() > 0);
        tap(banners, 1);
        WebView web = view(top(), R.id.article_web_view);
        assertEquals("http://127.0.0.1:18380/cafe/28000001/articles/25/page", shadowOf(web).getLastLoadedUrl());
    }

    // The Samsung build's home tab loads the cafe's home page; a link to an article opens the article.
    @Test
    public void samsungHomeOpensLinkedArticle() throws Exception {
        // The flag is set before open so the main screen is built as that build.
        GameActivity.sSamsung = true;
        open(-1);
        WebView home = view(mActivity.getWindow().getDecorView(), R.id.samsung_home_web_view);
        assertEquals("http://127.0.0.1:18380/cafe/28000001/home", shadowOf(home).getLastLoadedUrl());

        // Calls the web view client directly with an article URL. A true result means the client
        // handled it by opening the article screen instead of letting the home view navigate.
        boolean opened = shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home,
                request("http://127.0.0.1:18380/cafe/28000001/articles/29/page"));
        idle();
        assertTrue(opened);
        WebView web = view(top(), R.id.article_web_view);
        assertEquals("http://127.0.0.1:18380/cafe/28000001/articles/29/page", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Minimal WebResourceRequest for the given URL: a main-frame GET with a gesture and no
     * headers.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    // The toolbar's info button shows the lounge's name and boards.
    @Test
    public void infoShowsLoungeBoards() throws Exception {
        open(1);
        // cafe_info is looked up on the activity, where the plug-in's main screen is shown.
        mActivity.findViewById(R.id.cafe_info).performClick();
        idle();
        final InfoFragmentView info = (InfoFragmentView) top();
        final ListView boards = view(info, R.id.info_boards);
        await(() -> boards.getAdapter().getCount() > 0);
        assertEquals("English lounge", text(info, R.id.info_name));
        // Lounge 1 has three boards in the server's data.
        assertEquals(3, boards.getAdapter().getCount());
    }

    // The search tab lists the posts holding the keyword, the next page when scrolled to its end; a result opens the post.
    @Test
    public void searchListsPostsPagesAndOpensOne() throws Exception {
        open(1);
        MediaTabs.selectTab(Tab.Type.SEARCH);
        View search = mActivity.getWindow().getDecorView();
        ((EditText) view(search, R.id.search_keyword)).setText("길드");
        view(search, R.id.search_button).performClick();
        final ListView results = view(search, android.R.id.list);
        await(() -> results.getAdapter().getCount() == 30);
        // First visible 20 plus 10 visible equals the 30 total, which counts as the list's end and
        // loads page two.
        shadowOf(results).getOnScrollListener().onScroll(results, 20, 10, 30);
        await(() -> results.getAdapter().getCount() == 40);
        // Row 39 is the last of 40 and its title ends in #1, so results run from newest to oldest.
        assertEquals("오늘 게임 #1", ((BoardPostsAdapter.ListItem) results.getItemAtPosition(39)).post.getTitle());

        tap(results, 0);
        // A tapped result opens the lounge post detail screen on top of the stack.
        assertTrue(top() instanceof MootArticleDetailFragmentView);
    }

    // The board tab holds the board without a way back; its popular button lists the lounge's posts, most liked first.
    @Test
    public void popularListsMostLikedFirst() throws Exception {
        open(1);
        // On the board opened as a tab, the back button is hidden.
        MediaTabs.selectTab(Tab.Type.NOTICE);
        idle();
        assertEquals(View.GONE, mActivity.findViewById(R.id.back).getVisibility());
        mActivity.findViewById(R.id.articles_main_popular).performClick();
        idle();
        final PopularArticlesFragmentView popular = (PopularArticlesFragmentView) top();
        final ListView list = view(popular, R.id.post_list);
        await(() -> list.getAdapter().getCount() > 0);
        // The first popular row is the most liked post.
        assertEquals("공략 질문 #39", rows(list).get(0));
    }

    // The profile tab needs a login; a member's profile counts their posts and lists them.
    @Test
    public void profileCountsAndListsMemberPosts() throws Exception {
        open(1);
        MediaTabs.selectTab(Tab.Type.PROFILE);
        // With no logged-in user, the profile tab shows only the login message.
        assertEquals(mActivity.getString(R.string.plug_profile_login_needed),
                text(mActivity.getWindow().getDecorView(), R.id.profile_message));

        // Opens the profile of member moot-2 by id.
        MediaTabs.showProfile("moot-2", false);
        idle();
        final ProfileMainFragmentView profile = (ProfileMainFragmentView) top();
        await(() -> profile.findViewById(R.id.profile_articles).getVisibility() == View.VISIBLE);
        assertEquals("Ren", text(profile, R.id.profile_nickname));
        // The articles button carries the post count, 8 for moot-2.
        assertEquals("Posts (8)", text(profile, R.id.profile_articles));

        profile.findViewById(R.id.profile_articles).performClick();
        idle();
        ProfileArticlesTabFragmentView articles = (ProfileArticlesTabFragmentView) top();
        final ListView list = view(articles, R.id.post_list);
        await(() -> list.getAdapter().getCount() > 0);
        assertEquals(8, list.getAdapter().getCount());
    }

    // A member's posts come a page at a time: the list's end asks the next page.
    @Test
    public void memberPostsPageOnScroll() throws Exception {
        open(1);
        // Writes 25 more posts as moot-2 straight to the server, giving 8 + 25 = 33 posts, more
        // than one page of 30.
        for (int i = 0; i < 25; i++) {
            HttpURLConnection write = (HttpURLConnection) new URL(mServer.getBaseUrl() + "/moot/lounges/1/boards/2/posts").openConnection();
            write.setRequestProperty("X-Moot-User", "moot-2");
            write.setDoOutput(true);
            write.getOutputStream().write("{\"title\":\"Raid\"}".getBytes(StandardCharsets.UTF_8));
            // getResponseCode sends the request and waits for the server's answer.
            assertEquals(200, write.getResponseCode());
        }
        MediaTabs.showProfileArticles("moot-2", false, ProfileTab.Type.ARTICLES);
        idle();
        final ListView list = view(top(), R.id.post_list);
        await(() -> list.getAdapter().getCount() == 30);
        shadowOf(list).getOnScrollListener().onScroll(list, 20, 10, 30);
        // The first page's 30 rows plus the 3 left over make 33.
        await(() -> list.getAdapter().getCount() == 33);
    }

    // A cafe article's replies: the article reaches the caller's listener, its comments are listed, a reply is added.
    @Test
    public void articleRepliesListAndAddComment() throws Exception {
        open(-1);
        final List<Response> heard = new ArrayList<>();
        // Passes an ArticleDetailRequest for article 10 and a listener that records each response
        // it receives.
        MediaTabs.showArticleReplies(10, (response, error) -> heard.add(response), new ArticleDetailRequest(10), true);
        idle();
        final ArticleDetailFragmentView detail = (ArticleDetailFragmentView) top();
        final ListView comments = view(detail, R.id.article_detail_comments);
        // The server's data starts this article with one comment.
        await(() -> comments.getAdapter().getCount() == 1);
        assertEquals("Article 10 of cafe 28000001", text(detail, R.id.article_detail_subject));
        assertEquals(10, ((ArticleDetailRequest.ArticleDetail) heard.get(0)).articleId);

        ((EditText) view(detail, R.id.article_detail_reply_text)).setText("Nice one");
        view(detail, R.id.article_detail_reply_send).performClick();
        await(() -> comments.getAdapter().getCount() == 2);
        // The added reply appears as the second row, shown as author, a colon and the text.
        assertEquals("guest: Nice one", rows(comments).get(1));
    }
}
