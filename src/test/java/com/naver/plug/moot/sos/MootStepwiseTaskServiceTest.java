/*
 * Runs MootStepwiseTaskService under Robolectric against a local StandInServer and checks how a
 * post's step data ends. run starts the service through its static start, builds the started
 * intent into a service instance, then pumps the main looper until the data's step is DONE or
 * CANCEL, and asserts that the service stopped itself. The step data object is shared with the
 * service, so after the run the test reads its step and the Photo and Video contents to see the
 * uploaded URL and id. body then returns what the server received for the post write.
 */
package com.naver.plug.moot.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.core.PlugCore;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.sos.entity.PostingStepData;
import com.naver.plug.moot.sos.entity.Step;
import com.naver.plug.moot.sos.entity.VideoStepData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import stub.server.StandInServer;

/** A post's steps in the background: its photo and video uploaded, then the post written; and where they fail. */
@RunWith(RobolectricTestRunner.class)
public class MootStepwiseTaskServiceTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private StandInServer mServer;
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        mServer = StandInServer.start(18380);
        Glink.init(mApp, "client", "secret", 77);
        // Lounge 2 is set in SdkConfig, and body looks for the write to lounge 2, board 2.
        SdkConfig.getLounge().loungeNo = 2;
        // A dynamic proxy answers getUserId with tester and returns null for every other
        // AccountProvider method.
        PlugCore.setDelegate((PlugCore.AccountProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PlugCore.AccountProvider.class}, (proxy, method, args) ->
                        method.getName().equals("getUserId") ? "tester" : null));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void photo_and_video_are_uploaded_then_the_post_is_written() throws Exception {
        File image = mFolder.newFile("shot.png");
        // Writes a real 40x30 PNG, so the uploaded photo's metadata can report width 40.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", image);
        File movie = mFolder.newFile("clip.mp4");
        // Writes 1536 * 1024 = 1,572,864 zero bytes to the clip file.
        Files.write(movie.toPath(), new byte[1536 * 1024]);
        Post.Content.Photo photo = new Post.Content.Photo(image.getPath());
        Post.Content.Video video = new Post.Content.Video();
        Post post = post(2, new Post.Content<>(Post.Content.ContentType.PHOTO, photo),
                new Post.Content<>(Post.Content.ContentType.VIDEO, video));

        // Videos are keyed by local file path, which is the file the service reads for upload, as
        // the unreadable-video test shows.
        VideoStepData data = new VideoStepData(post, new HashMap<>(Collections.singletonMap("photo", photo)),
                Collections.singletonMap(movie.getPath(), video));
        run(data);

        assertEquals(Step.DONE, data.step);
        // The upload results are written back into the same Photo and Video objects that sit in
        // the post.
        assertTrue(photo.getImageUrl().startsWith("http://127.0.0.1:18380/"));
        assertEquals(40, photo.getMetadata().getWidth());
        assertTrue(video.getVideoId().startsWith("sos-"));
        String written = body("/moot/lounges/2/boards/2/posts");
        // The post body sent to the server carries the uploaded URL and video id, so the uploads
        // finished before the write.
        assertTrue(written.contains(photo.getImageUrl()) && written.contains(video.getVideoId()));
        assertTrue(post.getPostNo() > 0);
    }

    @Test
    public void post_without_media_goes_to_the_api_and_its_refusal_is_told() throws Exception {
        // Board 1 draws the server's refusal. The service shows the refusal message as a toast and
        // ends in CANCEL.
        PostingStepData data = new PostingStepData(post(1, new Post.Content<>(Post.Content.ContentType.TEXT,
                new Post.Content.Text("공지"))));
        run(data);

        assertEquals(Step.CANCEL, data.step);
        assertEquals("Only managers write in 공지사항.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void a_video_that_cannot_be_read_stops_the_post() throws Exception {
        Post.Content.Video video = new Post.Content.Video();
        Map<String, Post.Content.Video> videos = Collections.singletonMap("/no/such/clip.mp4", video);
        VideoStepData data = new VideoStepData(post(2, new Post.Content<>(Post.Content.ContentType.VIDEO, video)),
                new HashMap<>(), videos);
        run(data);

        assertEquals(Step.CANCEL, data.step);
        assertEquals("Cannot upload /no/such/clip.mp4", ShadowToast.getTextOfLatestToast());
        // No post write reached the server, so body finds nothing and returns null.
        assertEquals(null, body("/moot/lounges/2/boards/2/posts"));
    }

    /**
     * Builds a titled post in lounge 2 on the given board, with the given contents in order.
     */
    private static Post post(long boardNo, Post.Content<?>... contents) {
        Post post = new Post();
        post.setLoungeNo(2);
        post.setBoardNo(boardNo);
        post.setTitle("보스 공략");
        post.setContents(Arrays.<Post.Content>asList(contents));
        return post;
    }

    private void run(PostingStepData data) throws InterruptedException {
        MootStepwiseTaskService.start(mApp, data);
        // start only records the intent under Robolectric. Building the service from
        // getNextStartedService and calling startCommand is what runs it.
        MootStepwiseTaskService service = Robolectric.buildService(MootStepwiseTaskService.class,
                shadowOf(mApp).getNextStartedService()).create().startCommand(0, 1).get();
        // Waits up to 30 seconds. A timeout leaves the step unfinished, and the callers'
        // assertions report it.
        for (long end = System.currentTimeMillis() + 30000; data.step != Step.DONE && data.step != Step.CANCEL && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // Drains what is still queued so that the final toast and the stop are in place before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private String body(String path) {
        // Returns the body of the first POST to this exact path, or null if none arrived.
        for (StandInServer.Request request : mServer.received()) {
            if (request.method.equals("POST") && request.path.equals(path)) return request.bodyText();
        }
        return null;
    }
}
