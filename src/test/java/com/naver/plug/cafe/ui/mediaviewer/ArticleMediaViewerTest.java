package com.naver.plug.cafe.ui.mediaviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.requests.MediaRequests;
import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.api.response.CafeRequestResult;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.ui.base.FragmentView;
import com.naver.plug.ui.dialog.MediaViewerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

/** The cafe viewer opens on the stand-in's videos; a video page plays its play URL after the data alert. */
@RunWith(RobolectricTestRunner.class)
public class ArticleMediaViewerTest {
    /**
     * The tag the viewer's fragment is registered under, used to find it and to confirm it is gone
     * after closing.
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

    /**
     * Callbacks land on the main looper, which Robolectric only runs when told, so each pass
     * advances it 20 ms and then sleeps 10 ms; after 30 seconds the final assert fails.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void opensOnTheChosenVideoAndPlaysIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Glink.init(activity, "client", "secret", 31);
        Glink.startHome(activity);
        List<ArticleMedia> videos = new ArrayList<>();
        // The listener fills the list from the main looper, so the await below is what lets it
        // run.
        MediaRequests.videos(5, -1, -1).execute(activity, new RequestListener<CafeRequestResult>() {
            @Override
            public void onSuccess(@NonNull CafeRequestResult response) {
                videos.addAll(response.getMediaList());
            }
        });
        await(() -> !videos.isEmpty());

        // Index 2 is zero-based, so the counter reads "3 / n" for n videos.
        ArticleMediaViewer.showMedia(MediaViewerDialog.From.ALL_MEDIA, videos, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        FragmentView viewer = PlugFragmentManager.getInstance().findFragmentByTag(TAG);
        ViewPager pager = viewer.findViewById(R.id.viewer_pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3 / " + videos.size(), ((TextView) viewer.findViewById(R.id.viewer_counter)).getText().toString());

        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager keeps neighbour pages as children too; the one whose left edge matches the
            // scroll offset is the page in view.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = pager.getChildAt(i);
            }
        }
        // Over mobile data the thumbnail asks first; confirming asks the play info of this video.
        page.findViewById(R.id.video_thumb).performClick();
        View alert = page.findViewById(R.id.video_data_alert_layout);
        assertEquals(View.VISIBLE, alert.getVisibility());
        page.findViewById(R.id.btn_confirm).performClick();
        VideoView video = (VideoView) ((ViewGroup) page.findViewById(R.id.video_view)).getChildAt(0);
        String stream = "http://127.0.0.1:18380/cafe/31/videos/" + videos.get(2).vid + "/stream";
        await(() -> stream.equals(shadowOf(video).getVideoURIString()));
        // Playing also reports a play to the server at the video's plays path.
        await(() -> mServer.received().stream().anyMatch(r -> r.path.endsWith("/videos/" + videos.get(2).vid + "/plays")));
        // The viewer's controls must be hidden while the video plays.
        assertEquals(View.GONE, viewer.findViewById(R.id.viewer_controls).getVisibility());

        viewer.findViewById(R.id.viewer_close).performClick();
        assertNull(PlugFragmentManager.getInstance().findFragmentByTag(TAG));
    }
}
