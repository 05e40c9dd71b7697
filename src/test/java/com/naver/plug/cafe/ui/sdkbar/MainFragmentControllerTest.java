package com.naver.plug.cafe.ui.sdkbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.tabs.MediaTabs;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.ui.widget.video.PlugVideoView;
import com.naver.plug.ui.dialog.MainFragmentView;
import com.naver.plug.ui.info.InfoFragmentView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentControllerTest {
    private StandInServer mServer;
    private ActivityController<Activity> mController;
    private Activity mHost;
    /**
     * Each entry is the masked action and the view-local coordinates, such as "0@5,5" for a down
     * at (5, 5).
     */
    private final List<String> mGameTouches = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mServer = StandInServer.start(18380);
        mController = Robolectric.buildActivity(Activity.class).setup();
        mHost = mController.get();
        View game = new View(mHost);
        // List.add returns true, so the game view consumes every touch it gets.
        game.setOnTouchListener((v, e) -> mGameTouches.add(e.getActionMasked() + "@" + (int) e.getX() + "," + (int) e.getY()));
        mHost.setContentView(game);
        // screens another test left on its host
        for (String tag : PlugFragmentManager.getInstance().getTags()) {
            PlugFragmentManager.getInstance().remove(tag);
        }
        Glink.init(mHost, "client", "secret", 28000001);
        Glink.startHome(mHost);
        idle();
    }

    @After
    public void tearDown() {
        mController.destroy();
        mServer.stop();
    }

    /**
     * Advances the main looper by 20 ms, so posted work such as layout and queued screen changes
     * runs.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Sleeps before each idle so replies from other threads can arrive; fails through the final
     * assert after 30 seconds.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    // The home opens over the host: the main view in its content, the tabs in the main view's glink
    @Test
    public void startHomeOpensMainWithTabs() {
        MainFragmentView main = MainFragmentController.getMainView();
        // The main view is attached straight into the host's content frame, next to the game view.
        assertSame(mHost.findViewById(android.R.id.content), main.getParent());
        assertSame(main.findViewById(R.id.glink), MediaTabs.getTabsFragment().getParent());
        assertEquals(Tab.Type.BANNERS, MediaTabs.getSelectedTabType());
        View tabBar = main.findViewById(R.id.tab_bar);
        assertEquals(5, ((ViewGroup) tabBar).getChildCount());
        int[] at = new int[2];
        tabBar.getLocationInWindow(at);
        // Its bottom edge must fit inside the window, so the bar has been laid out within it.
        assertTrue(tabBar.getHeight() > 0 && at[1] + tabBar.getHeight() <= main.getRootView().getHeight());
    }

    // Tabs switch; a post's detail stacks on top of another, a profile replaces the one open; children leave in order
    @Test
    public void tabsSwitchAndChildScreensStackOrReplace() {
        MediaTabs.selectTab(Tab.Type.SEARCH);
        assertEquals(Tab.Type.SEARCH, MediaTabs.getSelectedTabType());
        MediaTabs.showArticleDetail(1);
        idle();
        MediaTabs.showArticleDetail(2);
        idle();
        MediaTabs.showProfile("7", false);
        idle();
        MediaTabs.showProfile("8", false);
        idle();
        // Four opens leave three child tags because both profile opens share one tag.
        List<String> children = new ArrayList<>(PlugFragmentManager.getInstance().getTags());
        // getTags keeps the order screens were added in; filtering on the child prefix leaves only
        // child screens.
        children.removeIf(tag -> !tag.startsWith("plug.sdk.child."));
        assertEquals(3, children.size());
        assertTrue(children.get(0).startsWith("plug.sdk.child.article") && children.get(1).startsWith("plug.sdk.child.article"));
        assertEquals("plug.sdk.child.profile", children.get(2));
        // Removing from both ends leaves the second article as the newest screen.
        MediaTabs.removeFirstChild();
        MediaTabs.removeLastChild();
        idle();
        assertEquals(children.get(1), PlugFragmentManager.getInstance().getTags().get(PlugFragmentManager.getInstance().getTags().size() - 1));
    }

    // The toolbar's version, info, channel list (lounges, then the checked cafe) and close
    @Test
    public void toolbarShowsVersionInfoChannelsAndCloses() throws Exception {
        assertEquals("V1.0.0", ((TextView) mHost.findViewById(R.id.version)).getText().toString());
        mHost.findViewById(R.id.cafe_info).performClick();
        assertTrue(PlugFragmentManager.getInstance().findFragmentByTag("plug.sdk.child.cafeInfo") instanceof InfoFragmentView);

        // The channel list comes from the server, so the dialog appears only after awaiting.
        MainFragmentController.showChannelsDialog(mHost);
        await(() -> mHost.findViewById(R.id.dialog_items) != null);
        ViewGroup items = mHost.findViewById(R.id.dialog_items);
        assertEquals(4, items.getChildCount());
        // Item 3, the last of four, is the cafe row.
        assertEquals("한국어 - cafe", ((TextView) items.getChildAt(3)).getText().toString());
        assertTrue(items.getChildAt(3).isSelected());
        // Picking any row dismisses the dialog.
        items.getChildAt(0).performClick();
        assertNull(mHost.findViewById(R.id.dialog_items));

        // Closing removes the main view and every screen the fragment manager held.
        mHost.findViewById(R.id.close).performClick();
        assertNull(MainFragmentController.getMainView());
        assertTrue(PlugFragmentManager.getInstance().getTags().isEmpty());
    }

    // Collapse hides the main view and a new start shows it again; a video goes full screen and back
    @Test
    public void collapseStartAgainAndFullscreenVideo() {
        MainFragmentView main = MainFragmentController.getMainView();
        // Collapsing hides the same main view instead of removing it, and starting again shows
        // that instance.
        MainFragmentController.collapse();
        idle();
        assertTrue(MainFragmentController.isCollapsed());
        assertEquals(View.GONE, main.getVisibility());
        MainFragmentController.startMainFragment(mHost, null);
        idle();
        assertFalse(MainFragmentController.isCollapsed());
        assertEquals(View.VISIBLE, main.getVisibility());

        FrameLayout page = new FrameLayout(mHost);
        PlugVideoView video = new PlugVideoView(mHost);
        page.addView(video);
        // The call toggles: the first call moves the video into the fullscreen container and hides
        // the toolbar, the second puts it back in its old parent.
        MainFragmentController.setFullscreenVideoView(video);
        assertSame(main.findViewById(R.id.fullscreen_container), video.getParent());
        assertEquals(View.GONE, main.findViewById(R.id.sdk_toolbar).getVisibility());
        MainFragmentController.setFullscreenVideoView(video);
        assertSame(page, video.getParent());
        assertEquals(View.VISIBLE, main.findViewById(R.id.sdk_toolbar).getVisibility());
    }

    // The opacity bar (kept at 10 or more) sets the window alpha, and a touch on the see-through plug view reaches the game
    @Test
    public void opacityBarSeesThroughAndPassesTouches() {
        SeekBar bar = mHost.findViewById(R.id.transparent_seekbar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // 4 is below the floor, so the bar clamps it to 10, for which the plug layer's alpha is
        // expected to be 25/255.
        bar.setProgress(4);
        assertEquals(10, bar.getProgress());
        assertEquals(25 / 255f, mHost.findViewById(R.id.transparent_glink).getAlpha(), 0.001f);

        View plugView = mHost.findViewById(R.id.plug_view);
        int[] at = new int[2];
        plugView.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // Dispatching from the decor view sends the touch through the SDK's layers first, so its
        // arrival at the game shows they let it pass.
        mHost.getWindow().getDecorView().dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        idle();
        // Exactly one down, action 0, at the coordinates sent, so the touch is passed on once.
        assertEquals("[0@" + (at[0] + 5) + "," + (at[1] + 5) + "]", mGameTouches.toString());
    }

    // A quick tap (its up before the copy of its down is handled) reaches the game once, and the main thread empties
    @Test
    public void quickTapReachesGameOnce() {
        ((SeekBar) mHost.findViewById(R.id.transparent_seekbar)).setProgress(50);
        int[] at = new int[2];
        mHost.findViewById(R.id.plug_view).getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        View decor = mHost.getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 1, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        // Runs queued tasks one at a time, up to 50, so a task that keeps reposting itself leaves
        // the looper busy and fails the idle check.
        for (int i = 0; i < 50 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        String xy = "@" + (at[0] + 5) + "," + (at[1] + 5);
        // The game sees the down (0) and the up (1) once each, in order.
        assertEquals("[0" + xy + ", 1" + xy + "]", mGameTouches.toString());
    }

    // A marketing popup shows the server's item, and not a second time that day
    @Test
    public void popupShowsOncePerDay() throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(mServer.getBaseUrl() + "/marketing/popup").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write("title=Event&text=Double gems today".getBytes(StandardCharsets.UTF_8));
        }
        String answer = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The regex keeps only the digits after "id": in the server's JSON answer.
        int id = Integer.parseInt(answer.replaceAll(".*\"id\":(\\d+).*", "$1"));

        // the framework's emulated clock (which DateUtils reads) starts at 0, the day of no popup shown
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        MainFragmentController.showPopupDialog(mHost, id);
        // Showing loads the item from the server, so the test waits until the popup is marked as
        // shown for today.
        await(() -> MainFragmentController.isPopupShownToday(mHost, id));
        DialogFragment dialog = (DialogFragment) mHost.getFragmentManager().findFragmentByTag("dialog");
        assertEquals("Double gems today", ((TextView) dialog.getView().findViewById(R.id.message)).getText().toString());
        dialog.dismiss();
        idle();
        // A second show on the same day must not open the dialog.
        MainFragmentController.showPopupDialog(mHost, id);
        idle();
        assertNull(mHost.getFragmentManager().findFragmentByTag("dialog"));
    }
}
