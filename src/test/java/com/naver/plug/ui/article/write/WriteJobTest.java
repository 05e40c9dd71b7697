/*
 * Tests the write screen end to end against a server started for each test. write() fills a
 * WriteFragmentView with a subject, a text and a generated JPEG, and waits for its thumbnail and
 * board name. Each test then presses save and checks what the server received or what later
 * queries return. Cafe saves are seen directly as requests to the cafe article paths. Lounge saves
 * start a posting service that the test runs itself, and they end with a WriteFinishedEvent on the
 * bus. signInOnLounge switches the shared SdkConfig to lounge 4 and must run before the write
 * screen or the write button is used.
 */
package com.naver.plug.ui.article.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.api.requests.MediaRequests;
import com.naver.plug.cafe.api.response.CafeRequestResult;
import com.naver.plug.cafe.ui.articles.ArticleViewUtil;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.tabs.MediaTabs;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.cafe.util.bus.CafeBusRegistrar;
import com.naver.plug.core.PlugCore;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.sos.MootStepwiseTaskService;
import com.naver.plug.ui.article.write.board.WriteEvents;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

/** What is written on the write screen is saved with its photo (and in the cafe its video), to the cafe or to a lounge's board. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WriteJobTest {
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Started on port 18380 before the activity and the SDK, and stopped in tearDown.
        server = StandInServer.start(18380);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Cafe id 67 is the id that the cafe paths checked below carry, such as /cafe/67/articles.
        Glink.init(activity, "client", "secret", 67);
        // SignedIn supplies user id moot-3 and nickname Ria. The writer page test looks for that
        // nickname.
        PlugCore.setDelegate(new SignedIn());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fully idles the main looper each round and sleeps 10 ms, for at most 30 seconds of real
     * time. It returns without failing on timeout, so the asserts that follow must report the
     * failure.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Matches the method and the exact path together. A GET to a path recorded here does not count
     * for a POST check.
     */
    private boolean received(String method, String path) {
        for (StandInServer.Request request : server.received()) {
            if (request.method.equals(method) && request.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the write screen on the board, writes a subject and a text and attaches a photo. */
    private WriteFragmentView write(int board) throws Exception {
        // Set as the activity's content, so the view is attached and its children can be found,
        // filled and clicked.
        WriteFragmentView view = WriteFragmentView.newInstance(activity, new WritingArticle(board), false, true);
        activity.setContentView(view);
        ((EditText) view.findViewById(R.id.write_subject)).setText("Raid tonight");
        ((EditText) view.findViewById(R.id.write_content)).setText("Meet at the gate at nine.");
        // A real 2000×1500 JPEG at quality 90 is written into the app's files directory, so
        // addImage gets a file it can decode into a thumbnail.
        File photo = new File(activity.getFilesDir(), "gate.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        view.addImage(Uri.fromFile(photo));
        ViewGroup thumbnails = view.findViewById(R.id.write_attachments);
        TextView boardName = view.findViewById(R.id.write_board);
        // Returns only once the one thumbnail exists and the board name is filled. This way save
        // is never pressed before the attachment and the board are in place.
        await(() -> thumbnails.getChildCount() == 1 && boardName.length() > 0);
        return view;
    }

    /**
     * The one-element array lets the anonymous listener hand its result back. Only onSuccess is
     * overridden, so if no success arrives within 30 seconds the method returns null.
     */
    private CafeRequestResult firstPage(Request<CafeRequestResult> request) throws InterruptedException {
        CafeRequestResult[] page = new CafeRequestResult[1];
        request.execute(activity, new RequestListener<CafeRequestResult>() {
            @Override
            public void onSuccess(@NonNull CafeRequestResult result) {
                page[0] = result;
            }
        });
        await(() -> page[0] != null);
        return page[0];
    }

    @Test
    public void articleWithPhotoAndVideoIsSavedToTheCafe() throws Exception {
        // Board 2 is saved as menuId 2 in the cafe article request.
        WriteFragmentView view = write(2);
        File video = new File(activity.getFilesDir(), "gate.mp4");
        // A 1 MiB video file is made only by setting its length. Its bytes are never written.
        try (RandomAccessFile out = new RandomAccessFile(video, "rw")) {
            out.setLength(1024 * 1024);
        }
        view.addVideo(Uri.fromFile(video));
        ViewGroup thumbnails = view.findViewById(R.id.write_attachments);
        // Two thumbnails are expected: the photo from write() and this video.
        await(() -> thumbnails.getChildCount() == 2);
        view.findViewById(R.id.write_save).performClick();
        // The save counts as done once the photo upload to article 31 has been received.
        await(() -> received("POST", "/cafe/67/articles/31/photos"));

        StandInServer.Request saved = null;
        // Keeps the last request to /cafe/67/articles found in the recorded list.
        for (StandInServer.Request request : server.received()) {
            if (request.path.equals("/cafe/67/articles")) {
                saved = request;
            }
        }
        assertEquals("2", saved.params().get("menuId"));
        assertEquals("Raid tonight", saved.params().get("subject"));
        // The cafe's photo and video lists now start with the article's photo and its uploaded video.
        CafeRequestResult photos = firstPage(MediaRequests.images(20, -1, -1));
        assertEquals(31, photos.getMediaList().get(0).articleId);
        assertTrue(photos.getMediaList().get(0).url.contains("/photo/"));
        CafeRequestResult videos = firstPage(MediaRequests.videos(20, -1, -1));
        assertEquals(31, videos.getMediaList().get(0).articleId);
        assertTrue(videos.getMediaList().get(0).vid.startsWith("v67-u67-"));
    }

    @Test
    public void writtenCafeArticleHasItsWriterAndPage() throws Exception {
        // Re-initialised with cafe 68 after setUp used 67, so every path below carries 68.
        Glink.init(activity, "client", "secret", 68);
        write(2).findViewById(R.id.write_save).performClick();
        await(() -> received("POST", "/cafe/68/articles/31/photos"));
        // Fetched with a plain HttpURLConnection straight from the server, outside the SDK. The
        // page must show the nickname Ria from SignedIn.
        HttpURLConnection page = (HttpURLConnection) new URL(server.getBaseUrl() + "/cafe/68/articles/31/page").openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<p>Ria</p>"));
    }

    /** A lounge build (lounge 4). */
    private static void signInOnLounge() throws Exception {
        // The config's loungeNo needs reflection with setAccessible, while the lounge's loungeNo
        // is assigned directly. Both become 4.
        Field loungeNo = SdkConfig.Config.class.getDeclaredField("loungeNo");
        loungeNo.setAccessible(true);
        loungeNo.setInt(SdkConfig.getConfig(), 4);
        SdkConfig.getLounge().loungeNo = 4;
    }

    @Test
    public void postWithPhotoIsSavedToTheLoungeBoardThroughThePostingService() throws Exception {
        signInOnLounge();
        // An anonymous object with an Otto @Subscribe method records the boardNo of each
        // WriteFinishedEvent.
        List<Integer> finished = new ArrayList<>();
        Object subscriber = new Object() {
            @Subscribe
            public void onWritten(WriteEvents.WriteFinishedEvent event) {
                finished.add(event.boardNo);
            }
        };
        // Registered before save so the event cannot be missed, and unregistered once one has
        // arrived.
        CafeBusRegistrar.register(subscriber);

        write(2).findViewById(R.id.write_save).performClick();
        // In a lounge, save starts MootStepwiseTaskService instead of posting directly.
        // Robolectric does not run started services by itself, so the intent is taken from the
        // application's shadow and the service is created and started here.
        Intent posting = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(MootStepwiseTaskService.class, posting).create().startCommand(0, 1);
        await(() -> !finished.isEmpty());
        CafeBusRegistrar.unregister(subscriber);

        assertEquals(Integer.valueOf(2), finished.get(0));
        MootResponses.MootBoardPostsResponse[] posts = new MootResponses.MootBoardPostsResponse[1];
        // Reads the board's posts back with an empty query map. The first post must be the one
        // just written, and its second content must be the photo.
        MootRequests.getBoardPosts("/lounges/4/boards/2/posts", new HashMap<>(), response -> posts[0] = response, error -> { });
        await(() -> posts[0] != null);
        Post post = posts[0].data.get(0);
        assertEquals("Raid tonight", post.getTitle());
        Post.Content.Photo photo = (Post.Content.Photo) post.getContents().get(1).getContent();
        // The photo URL must point to this server under /photo/p, which shows the upload went
        // through it.
        assertTrue(photo.getImageUrl().startsWith(server.getBaseUrl() + "/photo/p"));
    }

    /** The board list's write button: on All posts (0) the write screen lets the user pick a board, on a board it keeps it. */
    @Test
    public void writeButtonOnAllPostsSavesToTheBoardPicked() throws Exception {
        // Lounge mode and the home screen must be set up before the write button can open the
        // write screen in MediaTabs.
        signInOnLounge();
        Glink.startHome(activity);
        View button = new View(activity);
        // Board 2 is bound first. The screen then keeps that board, so its write_board view gets
        // no click listener.
        ArticleViewUtil.bindWriteButton(button, 2, null);
        button.performClick();
        await(() -> MediaTabs.getWriteFragment() != null);
        assertFalse(MediaTabs.getWriteFragment().findViewById(R.id.write_board).hasOnClickListeners());
        // Closed before the button is bound to board 0 and clicked again.
        MediaTabs.getWriteFragment().close();

        ArticleViewUtil.bindWriteButton(button, 0, null);
        button.performClick();
        await(() -> MediaTabs.getWriteFragment() != null);
        WriteFragmentView view = MediaTabs.getWriteFragment();
        ((EditText) view.findViewById(R.id.write_subject)).setText("Raid tonight");
        ((EditText) view.findViewById(R.id.write_content)).setText("Meet at the gate at nine.");
        view.findViewById(R.id.write_board).performClick();
        await(() -> PlugFragmentManager.getInstance().findFragmentByTag("plug.sdk.dialog.items") != null);
        ViewGroup rows = PlugFragmentManager.getInstance().findFragmentByTag("plug.sdk.dialog.items").findViewById(R.id.dialog_items);
        rows.getChildAt(3).performClick(); // All boards: All posts, 공지사항, 자유게시판 (2), 스크린샷
        view.findViewById(R.id.write_save).performClick();
        Intent posting = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(MootStepwiseTaskService.class, posting).create().startCommand(0, 1);
        // await never fails on its own, so the same check is asserted right after it.
        await(() -> received("POST", "/moot/lounges/4/boards/2/posts"));
        assertTrue(received("POST", "/moot/lounges/4/boards/2/posts"));
    }

    /** The host's signed-in user. */
    private static final class SignedIn implements PlugCore.AccountProvider {
        /**
         * Only getUserId and getNickname return values. Every other member does nothing.
         */
        public void initialize(Context context) { }
        public String getUserId() { return "moot-3"; }
        public void setUserId(String id) { }
        public String getNickname() { return "Ria"; }
        public void setNickname(String nickname) { }
        public void login(Context context, String serviceId) { }
        public void loginWithCallback(Context context, String serviceId, PlugCore.LoginListener callback) { }
        public void logout() { }
    }
}
