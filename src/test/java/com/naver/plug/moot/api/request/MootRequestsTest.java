/*
 * Drives MootRequests against a local StandInServer on port 18380 and checks the parsed
 * MootResponses. Each test sends a request with a success listener, then pumps the Robolectric
 * main looper until that listener or the shared mError callback fires, so answers delivered on the
 * main thread are seen. setUp starts the server, initializes Glink and installs an Account
 * delegate before every test. tearDown stops the server so the next test can start one on the same
 * port.
 */
package com.naver.plug.moot.api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.Response;
import com.naver.glink.android.sdk.Glink;
import com.naver.plug.core.PlugCore;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Paging;
import com.naver.plug.moot.model.Post.Post;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.StandInServer;

/** The moot requests against the stand-in server: a lounge's posts page by page, an error answer, a post written and read. */
@RunWith(RobolectricTestRunner.class)
public class MootRequestsTest {
    private StandInServer mServer;
    /**
     * Every request's error callback writes here. The wait loops stop as soon as it is set, and
     * await fails the test if it is not null.
     */
    private final AtomicReference<PlugError> mError = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        mServer = StandInServer.start(18380);
        Glink.init(RuntimeEnvironment.getApplication(), "client", "secret", 77);
        // The delegate answers nickname Tester, which the read-back test expects as the post's
        // writer name.
        PlugCore.setDelegate(new Account("tester", "Tester"));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void lounge_posts_come_page_by_page_newest_first() throws Exception {
        Paging paging = new Paging();
        // After initNext, getNextPageParams returns an empty map rather than null, so the first
        // call asks for page one.
        paging.initNext();
        MootResponses.MootBoardPostsResponse first = await(l -> MootRequests.getBoardPosts("/lounges/2/posts",
                paging.getNextPageParams(), l, mError::set));
        // Page one is full at 30 rows and reports a next page. Page two holds the remaining 10 and
        // is the last page.
        assertEquals(30, first.data.size());
        assertTrue(first.paging.hasNextPage());

        MootResponses.MootBoardPostsResponse second = await(l -> MootRequests.getBoardPosts("/lounges/2/posts",
                first.paging.getNextPageParams(), l, mError::set));
        assertEquals(10, second.data.size());
        assertFalse(second.paging.hasNextPage());
        // Newest first means post numbers fall across the page boundary: the last row of page one
        // is above the first row of page two.
        assertTrue(first.data.get(29).getPostNo() > second.data.get(0).getPostNo());
    }

    @Test
    public void an_unknown_board_answers_the_servers_error() throws Exception {
        // This calls getBoardPosts directly rather than through await, because await asserts that
        // mError stays null. The paging params are null here.
        MootRequests.getBoardPosts("/lounges/2/boards/9/posts", null, response -> { }, mError::set);
        // Pumps the looper until the error arrives or 30 seconds pass. On a timeout mError is
        // still null, and the next line throws a NullPointerException.
        for (long end = System.currentTimeMillis() + 30000; mError.get() == null && System.currentTimeMillis() < end; ) {
            idle();
        }
        assertEquals("BOARD_NOT_FOUND", mError.get().errorCode);
        assertEquals("No such board.", mError.get().errorMessage);
    }

    @Test
    public void a_written_post_reads_back_with_its_contents_and_writer() throws Exception {
        Post post = new Post();
        post.setTitle("길드 모집");
        post.setContents(new ArrayList<>(Arrays.<Post.Content>asList(
                new Post.Content<>(Post.Content.ContentType.TEXT, new Post.Content.Text("보스 공략")),
                new Post.Content<>(Post.Content.ContentType.PHOTO,
                        new Post.Content.Photo("http://127.0.0.1:18380/photo/p1.png")))));
        // createPost takes the error callback before the success listener, the reverse of
        // getBoardPosts and getPost.
        MootResponses.MootPostingResult result = await(l -> MootRequests.createPost(2, 2, post, mError::set, l));
        assertEquals(2, result.data.getPostKey().getLoungeNo());

        MootResponses.MootBoardPostResponse read = await(l -> MootRequests.getPost(2,
                result.data.getPostKey().getPostNo(), l, mError::set));
        assertEquals("Tester", read.data.getWriterName());
        assertEquals("보스 공략", ((Post.Content.Text) read.data.getContents().get(0).getContent()).getText());
        Post.Content.Photo photo = (Post.Content.Photo) read.data.getContents().get(1).getContent();
        assertEquals("http://127.0.0.1:18380/photo/p1.png", photo.getImageUrl());
        // The photo parsed from the server's answer reports isNew false, even though its URL
        // equals the one written.
        assertFalse(photo.isNew());
    }

    /**
     * Wraps one request send so that await can hand it the success listener it watches.
     */
    private interface Call<T> {
        void send(Response.Listener<T> listener);
    }

    /**
     * Sends the call, then pumps until an answer, an error or 30 seconds have passed. Any error
     * fails here, while a timeout returns null and fails at the caller's first dereference.
     */
    private <T> T await(Call<T> call) throws InterruptedException {
        AtomicReference<T> answer = new AtomicReference<>();
        call.send(answer::set);
        for (long end = System.currentTimeMillis() + 30000; answer.get() == null && mError.get() == null && System.currentTimeMillis() < end; ) {
            idle();
        }
        assertEquals(null, mError.get());
        return answer.get();
    }

    private static void idle() throws InterruptedException {
        // Runs main-looper tasks due within 20 ms, then sleeps 10 ms so background network threads
        // can post their answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(10);
    }

    /**
     * Minimal AccountProvider: the login calls do nothing, and logout clears only the user id,
     * leaving the nickname.
     */
    private static final class Account implements PlugCore.AccountProvider {
        private String mUserId;
        private String mNickname;

        Account(String userId, String nickname) {
            mUserId = userId;
            mNickname = nickname;
        }

        public void initialize(Context context) { }
        public String getUserId() { return mUserId; }
        public void setUserId(String id) { mUserId = id; }
        public String getNickname() { return mNickname; }
        public void setNickname(String nickname) { mNickname = nickname; }
        public void login(Context context, String serviceId) { }
        public void loginWithCallback(Context context, String serviceId, PlugCore.LoginListener callback) { }
        public void logout() { mUserId = null; }
    }
}
