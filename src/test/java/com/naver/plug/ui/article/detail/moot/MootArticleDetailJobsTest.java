/*
 * Drives a post's detail screen under Robolectric. Each test builds a detail view for a post
 * number and adds it through PlugFragmentManager. It then polls the returned ArticleDetailAdapter
 * until the rows the server sends have arrived. Row layouts are compared through rows(), which
 * names each row by its item's class or, for rows without an item, by its view type. Actions are
 * performed by clicking views taken from adapter.getView: loading more comments, voting, opening
 * the video viewer and opening the post outside the SDK. Their outcome is read back from the
 * adapter, from the server's recorded requests or from the next started intent.
 */
package com.naver.plug.ui.article.detail.moot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.core.PlugCore;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.ui.articledetail.ArticleDetailAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

/**
 * A post's detail list, its video row, the post in the Moot app. The stand-in's lounge 2
 * holds posts 1000 to 1039 (its seeded posts 1 to 40).
 */
@RunWith(RobolectricTestRunner.class)
public class MootArticleDetailJobsTest {
    /**
     * Started in setUp on port 18380 and stopped in tearDown, so each test starts and releases
     * that port once.
     */
    private StandInServer mServer;
    /**
     * Kept so tearDown can destroy the activity that the SDK was initialised and started with.
     */
    private ActivityController<Activity> mController;
    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = StandInServer.start(18380);
        mController = Robolectric.buildActivity(Activity.class).setup();
        mActivity = mController.get();
        // The SDK is initialised with id 77 and home is started before the lounge number is set.
        // The deep link checked in the last test carries that lounge 2.
        Glink.init(mActivity, "client", "secret", 77);
        Glink.startHome(mActivity);
        SdkConfig.getLounge().loungeNo = 2;
        // The account delegate is a dynamic proxy. getUserId answers "tester" and every other
        // method returns null, so the server can credit the poll votes to that user.
        PlugCore.setDelegate((PlugCore.AccountProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PlugCore.AccountProvider.class}, (proxy, method, args) ->
                        method.getName().equals("getUserId") ? "tester" : null));
    }

    @After
    public void tearDown() {
        // The activity is destroyed before the server stops.
        mController.destroy();
        mServer.stop();
    }

    @Test
    public void post_rows_follow_its_contents_then_an_empty_comments_row() throws Exception {
        // Post 1034 gives seven rows: the post, its text, video and poll contents, a second Post
        // item, and two rows with no item, of view types 5 and 9. There are no Comment rows, so
        // the list ends at the type 9 row.
        ArticleDetailAdapter adapter = open(MootArticleDetailFragmentView.newInstance(mActivity, 1034));
        waitFor(() -> adapter.getCount() == 7);
        assertEquals(Arrays.asList("Post", "MootText", "VideoAttachment", "MootPoll", "Post", "type5", "type9"), rows(adapter));
    }

    @Test
    public void threaded_comments_show_the_latest_and_more_brings_earlier_ones() throws Exception {
        // Post 1039 first shows three Comment rows between the type 5 row and a closing type 10
        // row. The first of these three holds comment 23.
        MootArticleDetailFragmentView view = MootArticleDetailFragmentView.newInstance(mActivity, 1039);
        ArticleDetailAdapter adapter = open(view);
        waitFor(() -> adapter.getCount() == 9);
        assertEquals(Arrays.asList("Post", "MootText", "MootPhoto", "Post", "type5", "Comment", "Comment", "Comment", "type10"),
                rows(adapter));
        assertEquals("오늘 보스 23 감사합니다", ((Comment) adapter.getItem(5)).getText());

        // Row 4 is the type 5 row, and its comments_more view asks for earlier comments. getView
        // gets a null convertView, so a new row view is inflated for the click.
        adapter.getView(4, null, list(view)).findViewById(R.id.comments_more).performClick();
        waitFor(() -> adapter.getCount() == 12);
        // Three earlier comments are inserted above the shown ones: 9 rows become 12, index 5 now
        // holds comment 20, and comment 23 moves to index 8.
        assertEquals("오늘 보스 20 감사합니다", ((Comment) adapter.getItem(5)).getText());
    }

    @Test
    public void more_comments_reach_the_first_one_past_a_deleted_one() throws Exception {
        // Post 1003 is awaited only until some Comment row exists, because the number of comments
        // it shows first is not fixed here.
        MootArticleDetailFragmentView view = MootArticleDetailFragmentView.newInstance(mActivity, 1003);
        ArticleDetailAdapter adapter = open(view);
        waitFor(() -> rows(adapter).contains("Comment"));
        View more = adapter.getView(4, null, list(view)).findViewById(R.id.comments_more);
        // The more view must be visible before it is clicked, or performClick would prove nothing
        // about paging.
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // A gap of 3 between the first and last Comment index means four positions, and the first
        // Comment row must then be comment 1.
        waitFor(() -> rows(adapter).lastIndexOf("Comment") - rows(adapter).indexOf("Comment") == 3);
        assertEquals("오늘 보스 1 감사합니다", ((Comment) adapter.getItem(rows(adapter).indexOf("Comment"))).getText());
    }

    @Test
    public void switching_a_single_choice_vote_moves_one_count() throws Exception {
        MootArticleDetailFragmentView view = MootArticleDetailFragmentView.newInstance(mActivity, 1034);
        ArticleDetailAdapter adapter = open(view);
        waitFor(() -> adapter.getCount() == 7);
        // The subjects in row 3 are clicked in turn, first subject 0 and then subject 1. After
        // each click the loop waits until that many /votes requests have reached the server, so
        // the second vote is only sent once the first is recorded.
        for (int subject = 0; subject < 2; subject++) {
            ((ViewGroup) adapter.getView(3, null, list(view)).findViewById(R.id.vote_subjects)).getChildAt(subject).performClick();
            // votes is 1 after the first click and 2 after the second. It is copied into a local
            // so the lambda captures an effectively final value.
            long votes = subject + 1;
            waitFor(() -> mServer.received().stream().filter(request -> request.path.endsWith("/votes")).count() == votes);
        }
        // Row 3 is inflated again after both votes, so the counts come from the adapter's current
        // poll data.
        ViewGroup subjects = adapter.getView(3, null, list(view)).findViewById(R.id.vote_subjects);
        List<String> counts = new ArrayList<>();
        for (int i = 0; i < subjects.getChildCount(); i++) {
            counts.add(((TextView) subjects.getChildAt(i).findViewById(R.id.vote_subject_count)).getText().toString());
        }
        // The seeded counts 5, 10, 15 with the tester's one vote on the second subject, as the server counts them.
        assertEquals(Arrays.asList("5", "11", "15"), counts);
    }

    @Test
    public void comments_of_a_reply_view_come_page_by_page_from_the_first() throws Exception {
        // Opened with the extra arguments 0, null and true. This view loads 25 rows, with comment
        // 1 at index 4, so comment n sits at index n + 3 and the first page runs to comment 21.
        MootArticleDetailFragmentView view = MootArticleDetailFragmentView.newInstance(mActivity, 1039, 0, null, true);
        ArticleDetailAdapter adapter = open(view);
        waitFor(() -> adapter.getCount() == 25);
        assertEquals("오늘 보스 1 감사합니다", ((Comment) adapter.getItem(4)).getText());
        // Index 7 holds comment 4, and comment rows in this view must report view type 7.
        assertEquals(7, adapter.getItemViewType(7));

        ListView list = list(view);
        // Reports a scroll with first visible row 20, 5 rows visible and 25 in total, so the last
        // row is on screen. This makes the list load the next page.
        shadowOf(list).getOnScrollListener().onScroll(list, 20, 5, 25);
        waitFor(() -> adapter.getCount() == 30);
        // The five added rows carry comments 22 to 26, so index 28 = 25 + 3 holds comment 25.
        assertEquals("오늘 보스 25 감사합니다", ((Comment) adapter.getItem(28)).getText());
    }

    @Test
    public void video_row_opens_the_viewer_at_the_video() throws Exception {
        // More than five rows are enough, because only rows 3 and 4 are used below.
        MootArticleDetailFragmentView view = MootArticleDetailFragmentView.newInstance(mActivity, 1027);
        ArticleDetailAdapter adapter = open(view);
        waitFor(() -> adapter.getCount() > 5);

        // Row 3 holds the video. Clicking its video_log view opens the viewer fragment, which is
        // found by its tag.
        adapter.getView(3, null, list(view)).findViewById(R.id.video_log).performClick();
        View viewer = PlugFragmentManager.getInstance().findFragmentByTag("com.naver.glink.image-viewer");
        // The viewer's counter "2 / 2" shows it opened on the second of two media items, where the
        // video is.
        assertEquals("2 / 2", ((TextView) viewer.findViewById(R.id.viewer_counter)).getText().toString());
    }

    @Test
    public void post_opens_in_the_moot_app_or_its_store_page() throws Exception {
        MootArticleDetailFragmentView view = MootArticleDetailFragmentView.newInstance(mActivity, 1027);
        ArticleDetailAdapter adapter = open(view);
        waitFor(() -> adapter.getCount() > 5);
        // Row 4 holds the open-in-app view. The same view is clicked twice, so the only difference
        // between the two outcomes is the package manager's state.
        View openInApp = adapter.getView(4, null, list(view)).findViewById(R.id.article_open_app);

        openInApp.performClick();
        assertEquals("market://details?id=com.campmobile.android.moot",
                shadowOf(mActivity).getNextStartedActivity().getDataString());

        // Registers a launcher activity for the package, so the next click treats the app as
        // installed and opens the deep link.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.campmobile.android.moot";
        app.activityInfo.name = "Main";
        shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.campmobile.android.moot"), app);
        openInApp.performClick();
        // The link is built from lounge 2 set in setUp, board 2 and post 1027.
        assertEquals("moot://lounges/2/boards/2/posts/1027", shadowOf(mActivity).getNextStartedActivity().getDataString());
    }

    /**
     * Adds the view under the tag "detail" and returns its adapter at once. The adapter fills as
     * responses arrive, so callers poll it with waitFor.
     */
    private ArticleDetailAdapter open(MootArticleDetailFragmentView view) {
        PlugFragmentManager.getInstance().beginTransaction().add(view, "detail").commit();
        return view.getAdapter();
    }

    private static ListView list(View view) {
        return view.findViewById(R.id.article_detail_list);
    }

    /**
     * Builds one name per row: the item's simple class name, or "type" plus the view type when
     * getItem returns null. A post with only a type 5 and a type 9 row yields […, "type5",
     * "type9"].
     */
    private static List<String> rows(ArticleDetailAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            rows.add(item != null ? item.getClass().getSimpleName() : "type" + adapter.getItemViewType(i));
        }
        return rows;
    }

    /**
     * Each round advances the main looper by 20 ms of simulated time, then sleeps 10 ms of real
     * time so responses from the server's threads can be posted. After 30 seconds of real time,
     * assertTrue fails the test if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
