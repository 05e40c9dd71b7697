/*
 * Tests the all-media grid against a server started for each test, for cafe 61 and for lounge 4.
 * open builds an AllMediaFragmentView for a menu type and sets it as content, after which its
 * adapter fills page by page. showLastRow mimics reaching the end by binding the last row, and
 * swipe calls the pull-to-refresh listener directly. Paging and refreshing are judged both by the
 * adapter's row count and by how many times one media path was requested.
 */
package com.naver.plug.ui.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.core.PlugCore;
import com.naver.plug.ui.media.list.MediaListAdapter;
import com.naver.plug.ui.media.tabs.MediaTab;
import com.naver.plug.ui.media.tabs.MediaTabFragmentView;
import com.renlano.global.core.moudle.naver.NaverCafeAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

/** The all-media grids of the cafe and of a lounge over the stand-in server's media. */
@RunWith(RobolectricTestRunner.class)
public class AllMediaJobsTest {
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(18380);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Glink.init(activity, "client", "secret", 61);
        // The account delegate is a NaverCafeAccount built on this activity.
        PlugCore.setDelegate(new NaverCafeAccount(activity));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Idles the main looper and sleeps 10 ms each round for at most 30 seconds. It returns without
     * failing on timeout.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Counts requests whose path equals the given one exactly. Page loads and refreshes are told
     * apart by how this count grows.
     */
    private int received(String path) {
        int count = 0;
        for (StandInServer.Request request : server.received()) {
            count += request.path.equals(path) ? 1 : 0;
        }
        return count;
    }

    private AllMediaFragmentView open(Menu.Type type) {
        // Built from a Menu with id -1, no name and the given type.
        AllMediaFragmentView view = AllMediaFragmentView.newInstance(activity, new Menu(-1, null, type));
        activity.setContentView(view);
        return view;
    }

    /** Shows the last row, as scrolling to the end does. */
    private static void showLastRow(AllMediaFragmentView view) {
        ListView list = view.getListView();
        // Binding the last position with no convertView is what asks for the next page here,
        // without any real scrolling.
        view.getListAdapter().getView(view.getListAdapter().getCount() - 1, null, list);
    }

    private static void swipe(AllMediaFragmentView view) throws Exception {
        SwipeRefreshLayout layout = view.findViewById(R.id.swipe_refresh_layout);
        // SwipeRefreshLayout keeps its listener in the private field mListener. Reading it by
        // reflection lets the test call onRefresh without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void cafeImagesGridPagesAndRefreshes() throws Exception {
        AllMediaFragmentView view = open(Menu.Type.IMAGES);
        MediaListAdapter adapter = (MediaListAdapter) view.getListAdapter();
        await(() -> adapter.getCount() > 0);
        // 20 images of the first page in rows of two
        assertEquals(10, adapter.getCount());

        showLastRow(view);
        // Binding row 9 asks for page two. 20 rows hold 40 images.
        await(() -> adapter.getCount() > 10);
        assertEquals(20, adapter.getCount());
        // the second page was the last: showing its end asks for nothing more
        showLastRow(view);
        // Waits 100 ms of real time, then expects only the two page requests to have been made.
        Thread.sleep(100);
        assertEquals(2, received("/cafe/61/media/images"));

        // A refresh makes a third images request and brings the grid back to the first page's 10
        // rows.
        swipe(view);
        await(() -> received("/cafe/61/media/images") == 3 && adapter.getCount() == 10);
        assertEquals(10, adapter.getCount());
    }

    @Test
    public void cafeGridHeaderShowsMenuNameOnFirstShow() throws Exception {
        activity.setContentView(MediaTabFragmentView.newInstance(activity, MediaTab.Type.PHOTOS));
        TextView name = activity.findViewById(R.id.menu_name);
        // The menu name is filled in asynchronously, so it is awaited before the text is compared.
        await(() -> name.length() > 0);
        assertEquals("All photos of cafe 61", name.getText().toString());
    }

    @Test
    public void secondCafeIdAsksItsMenus() throws Exception {
        open(Menu.Type.IMAGES);
        // Switches to cafe 62 between the two opens. Two requests to /cafe/62/menus are awaited.
        Glink.init(activity, "client", "secret", 62);
        open(Menu.Type.IMAGES);
        await(() -> received("/cafe/62/menus") == 2);
        assertEquals(2, received("/cafe/62/menus"));
    }

    @Test
    public void loungePhotosGridLoadsAndRefreshes() throws Exception {
        // Sets lounge 4 in both config objects, as for the lounge write tests. The grid then uses
        // the lounge adapter.
        Field loungeNo = SdkConfig.Config.class.getDeclaredField("loungeNo");
        loungeNo.setAccessible(true);
        loungeNo.setInt(SdkConfig.getConfig(), 4);
        SdkConfig.getLounge().loungeNo = 4;
        AllMediaFragmentView view = open(Menu.Type.IMAGES);
        // Fully qualified because its simple name clashes with the imported cafe MediaListAdapter.
        com.naver.plug.ui.media.moot.MediaListAdapter adapter = (com.naver.plug.ui.media.moot.MediaListAdapter) view.getListAdapter();
        await(() -> adapter.getCount() > 0);
        // the lounge's 10 photos (every fourth of its 40 posts) in rows of two, all on the first page
        assertEquals(5, adapter.getCount());
        showLastRow(view);
        // All 10 photos came on the first page, so binding the last row makes no new request. The
        // count stays at one.
        assertEquals(1, received("/moot/communities/61/photos"));

        swipe(view);
        // A refresh makes the second request and leaves the same 5 rows.
        await(() -> received("/moot/communities/61/photos") == 2 && adapter.getCount() == 5);
        assertEquals(5, adapter.getCount());
    }
}
