/*
 * Drives the board list screen and the BoardSelector dialog inside a Robolectric activity against
 * a local StandInServer. Tests add IndividualArticlesBoardFragmentView through
 * PlugFragmentManager, then waitFor pumps the main looper until the adapter or dialog reaches the
 * expected state. The helpers dialog, rows and click all go through the dialog found by its tag,
 * so they only work once waitFor has seen it. received reads the query of the last request to a
 * path. Recent boards are kept in PrefUtils, so a board picked in one selector is listed first the
 * next time the selector opens.
 */
package com.naver.plug.moot.ui.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.tabs.MediaTabs;
import com.naver.plug.cafe.util.PrefUtils;
import com.naver.plug.core.PlugCore;
import com.naver.plug.moot.model.lounge.Board;
import com.naver.plug.ui.article.individual.IndividualArticlesBoardFragmentView;
import com.naver.plug.ui.base.FragmentView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

/** A board's post list, search and paging; the board picker with its recent boards. */
@RunWith(RobolectricTestRunner.class)
public class MootBoardJobsTest {
    private StandInServer mServer;
    private ActivityController<Activity> mController;
    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = StandInServer.start(18380);
        // setup takes the activity through to resumed, so it can host the screens opened by
        // Glink.startHome.
        mController = Robolectric.buildActivity(Activity.class).setup();
        mActivity = mController.get();
        Glink.init(mActivity, "client", "secret", 77);
        Glink.startHome(mActivity);
        SdkConfig.getLounge().loungeNo = 2;
        // Only getUserId gets an answer, tester. Every other AccountProvider call returns null.
        PlugCore.setDelegate((PlugCore.AccountProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PlugCore.AccountProvider.class}, (proxy, method, args) ->
                        method.getName().equals("getUserId") ? "tester" : null));
    }

    @After
    public void tearDown() {
        // Destroys the activity, then stops the server so the port is free for the next test.
        mController.destroy();
        mServer.stop();
    }

    @Test
    public void board_lists_posts_pages_on_scroll_and_searches() throws Exception {
        // Board 0 is All posts, as the recent-boards test shows, so the list holds the whole
        // lounge's posts.
        IndividualArticlesBoardFragmentView view = IndividualArticlesBoardFragmentView.newInstance(mActivity, 0, false);
        PlugFragmentManager.getInstance().beginTransaction().add(view, "board").commit();
        ListView list = view.getListView();
        // The list wraps its adapter to add header rows, so the BoardPostsAdapter is taken from
        // the HeaderViewListAdapter.
        BoardPostsAdapter adapter = (BoardPostsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> adapter.getCount() == 30);
        // The first row holds the highest-numbered title, so the list starts at the newest post.
        assertEquals("이벤트 안내 #40", adapter.getItem(0).post.getTitle());

        // Fakes a scroll with first visible 20, 11 visible and 31 total. Since 20 + 11 reaches the
        // end, the next page is asked for.
        shadowOf(list).getOnScrollListener().onScroll(list, 20, 11, 31);
        waitFor(() -> adapter.getCount() == 40);
        // The next-page request carries the post number of the last row on page one, at index 29,
        // in its query.
        assertTrue(received("/moot/lounges/2/posts").contains("postNo=" + adapter.getItem(29).post.getPostNo()));

        // A search menu with a keyword switches the adapter to the search endpoint.
        adapter.setMenu(new Menu(0, "search", null), "공략");
        // Waits for both rows and a recorded searchPosts request, so the rows checked are not the
        // old board list.
        waitFor(() -> adapter.getCount() > 0 && received("/moot/v1.1/searchPosts") != null);
        for (int i = 0; i < adapter.getCount(); i++) {
            assertTrue(adapter.getItem(i).post.getTitle().contains("공략"));
        }
    }

    @Test
    public void header_and_write_button_follow_the_board_picked_by_name() throws Exception {
        // Reflection sets Config's loungeNo field to 2 for this test.
        Field loungeNo = SdkConfig.Config.class.getDeclaredField("loungeNo");
        loungeNo.setAccessible(true);
        loungeNo.setInt(SdkConfig.getConfig(), 2);
        IndividualArticlesBoardFragmentView view = IndividualArticlesBoardFragmentView.newInstance(mActivity, 0, false);
        PlugFragmentManager.getInstance().beginTransaction().add(view, "board").commit();
        // Position 0 of the list is the header, whose menu_name shows the current board. Waiting
        // on its text shows the board has loaded.
        TextView name = view.getListView().getAdapter().getView(0, null, view.getListView()).findViewById(R.id.menu_name);
        waitFor(() -> name.getText().toString().equals("All posts"));

        // Clicking the name opens the board picker, and picking a board there renames the header.
        name.performClick();
        waitFor(() -> dialog() != null);
        click("스크린샷");
        waitFor(() -> name.getText().toString().equals("스크린샷"));
        // The write screen opened from this board starts on the board just picked.
        view.findViewById(R.id.article_write).performClick();
        waitFor(() -> MediaTabs.getWriteFragment() != null
                && ((TextView) MediaTabs.getWriteFragment().findViewById(R.id.write_board)).getText().toString().equals("스크린샷"));
    }

    @Test
    public void picked_board_comes_back_first_among_recent_boards() throws Exception {
        AtomicReference<Board> picked = new AtomicReference<>();
        // Current board 2 is passed in, and the callback keeps the picked Board.
        BoardSelector.showBoardSelector(mActivity, 2, picked::set);
        waitFor(() -> dialog() != null);
        // With no recent boards saved, the dialog lists only the all-boards heading and the boards
        // themselves.
        assertEquals(Arrays.asList("All boards", "All posts", "공지사항", "자유게시판", "스크린샷"), rows());

        click("스크린샷");
        // The row named for board 3 gives a Board with number 3, and picking it records it as a
        // recent board.
        assertEquals(3, picked.get().getBoardNo());
        BoardSelector.showBoardSelector(mActivity, 3, picked::set);
        // More than five rows means the Recent boards section has been added above the five usual
        // rows.
        waitFor(() -> dialog() != null && rows().size() > 5);
        assertEquals(Arrays.asList("Recent boards", "스크린샷", "All boards"), rows().subList(0, 3));
    }

    @Test
    public void recent_boards_keep_the_three_latest_that_still_exist() throws Exception {
        Context context = mActivity;
        // Saved order is newest first, and 99 names no board of this lounge.
        PrefUtils.saveRecentBoardNos(context, new ArrayList<>(Arrays.asList(99, 3, 0, 2, 1)));
        BoardSelector.showBoardSelector(context, 0, board -> { });
        waitFor(() -> dialog() != null);
        assertEquals(Arrays.asList("Recent boards", "스크린샷", "All posts", "자유게시판", "All boards"), rows().subList(0, 5));
        // Only three recent rows appear before All boards, while the stored list keeps the
        // existing boards 3, 0, 2 and 1 and drops only 99.
        assertEquals(Arrays.asList(3, 0, 2, 1), PrefUtils.getRecentBoardNos(context));
    }

    private FragmentView dialog() {
        // The items dialog is found by its tag. This returns null until the dialog is shown.
        return PlugFragmentManager.getInstance().findFragmentByTag("plug.sdk.dialog.items");
    }

    private List<String> rows() {
        ViewGroup items = dialog().findViewById(com.naver.glink.android.sdk.R.id.dialog_items);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            rows.add(((TextView) items.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    private void click(String row) {
        ViewGroup items = dialog().findViewById(com.naver.glink.android.sdk.R.id.dialog_items);
        // A name not among the rows gives index -1, for which getChildAt returns null.
        items.getChildAt(rows().indexOf(row)).performClick();
    }

    /**
     * The loop keeps overwriting, so the query of the last matching request wins. It returns null
     * if the path was never asked for.
     */
    private String received(String path) {
        String query = null;
        for (StandInServer.Request request : mServer.received()) {
            if (request.path.equals(path)) query = String.valueOf(request.query);
        }
        return query;
    }

    /**
     * Pumps in 20 ms looper steps with 10 ms sleeps for up to 30 seconds, then asserts the
     * condition so a timeout fails here.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
