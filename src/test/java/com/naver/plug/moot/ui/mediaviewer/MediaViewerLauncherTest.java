/*
 * Opens the media viewer on a lounge post's video and follows playback and dismissal under
 * Robolectric. The test first fetches lounge 2's posts and then one post's detail from a local
 * StandInServer, pumping the main looper with await until each listener has run. It then hands the
 * detail and the video's image URL to MediaViewerLauncher. The viewer is found by its fragment
 * tag, and the page on screen is the ViewPager child whose left edge equals the pager's scroll.
 * Clicks walk from the data alert to playback, and a downward drag must remove the viewer.
 */
package com.naver.plug.moot.ui.mediaviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.core.PlugCore;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.articledetail.ArticleDetailData;
import com.naver.plug.ui.base.FragmentView;
import com.naver.plug.ui.dialog.MootMediaViewerDialog;
import com.renlano.global.core.moudle.naver.NaverCafeAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

/** The lounge viewer opens on a post's video from the stand-in, plays one from the VOD server, and a drag dismisses it. */
@RunWith(RobolectricTestRunner.class)
public class MediaViewerLauncherTest {
    /**
     * The viewer is added under this fragment tag, so null from findFragmentByTag means it is
     * closed.
     */
    private static final String TAG = "com.naver.glink.image-viewer";
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StandInServer.start(18380);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Sends one touch event at x 100 and the given y, with both times set to now, and recycles it
     * after dispatch.
     */
    private static void drag(View view, int action, float y) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void playsAVideoFromTheVodServerAndDragsAway() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlugCore.setDelegate(new NaverCafeAccount(activity));
        Glink.init(activity, "client", "secret", 31);
        Glink.startHome(activity);
        // A post of lounge 2 with a photo and then a video, opened from its detail on the video.
        List<Post> posts = new ArrayList<>();
        // Empty params ask for the first page. Errors are ignored, so a failure shows up as await
        // timing out.
        MootRequests.getBoardPosts("/lounges/2/posts", new HashMap<>(), response -> posts.addAll(response.data), error -> { });
        await(() -> !posts.isEmpty());
        Post listed = null;
        for (Post post : posts) {
            // Picks a post with exactly three contents whose third is a video. The loop keeps the
            // last match, and listed stays null if none matches.
            if (post.getContents().size() == 3 && post.getContents().get(2).getContentType() == Post.Content.ContentType.VIDEO) {
                listed = post;
            }
        }
        List<ArticleDetailData> detail = new ArrayList<>();
        MootRequests.getPost(2, listed.getPostNo(), response -> detail.add(new ArticleDetailData(response)), error -> { });
        await(() -> !detail.isEmpty());
        Post.Content.Video video = (Post.Content.Video) listed.getContents().get(2).getContent();

        // The pager holds the post's media, so the video, third among the contents, is page 1
        // after the photo.
        MediaViewerLauncher.showArticleMedia(detail.get(0), video.getImageUrl());
        // Runs 100 ms of main-looper work so the viewer and its pages are created and laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        FragmentView viewer = PlugFragmentManager.getInstance().findFragmentByTag(TAG);
        ViewPager pager = viewer.findViewById(R.id.viewer_pager);
        assertEquals(1, pager.getCurrentItem());
        View page = null;
        // ViewPager children are not kept in page order, so the current page is found by matching
        // its left edge to scrollX.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = pager.getChildAt(i);
            }
        }

        // Over mobile data the thumbnail asks first; confirming gets a play key, then the VOD sources.
        page.findViewById(R.id.video_thumb).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.video_data_alert_layout).getVisibility());
        page.findViewById(R.id.btn_confirm).performClick();
        VideoView player = (VideoView) ((ViewGroup) page.findViewById(R.id.video_view)).getChildAt(0);
        // Waits until the VideoView is handed the 360p stream URL built from the server base and
        // this video's id.
        await(() -> ("http://127.0.0.1:18380/vod/stream/" + video.getVideoId() + "/360p.mp4")
                .equals(shadowOf(player).getVideoURIString()));

        // A 300 px drag downward, from y 100 to y 400, released at 400, dismisses the viewer.
        drag(page, MotionEvent.ACTION_DOWN, 100);
        drag(page, MotionEvent.ACTION_MOVE, 200);
        drag(page, MotionEvent.ACTION_MOVE, 400);
        drag(page, MotionEvent.ACTION_UP, 400);
        // Runs the queued close before checking that the tag is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(PlugFragmentManager.getInstance().findFragmentByTag(TAG));
    }
}
