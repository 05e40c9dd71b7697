/*
 * Executes real cafe requests with Request.execute against a StandInServer on port 18380. Each
 * listener from record puts the response or error into the test's results list and writes the
 * order of callbacks into mHeard, where onFinally notes only which thread it ran on. await
 * advances the main looper until two callbacks have been heard, then requires exactly one result.
 * The server is started before Glink.init and stopped after each test.
 */
package com.naver.plug.core.api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.MediaRequests;
import com.naver.plug.cafe.api.requests.VideoRequests;
import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.api.response.CafeRequestResult;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.server.StandInServer;

/** Cafe requests through the request layer against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    private StandInServer mServer;
    private Context mContext;
    /**
     * Callback names shared by every listener a test creates; tests clear it between requests,
     * because await waits for it to reach two entries.
     */
    private final List<String> mHeard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mServer = StandInServer.start(18380);
        mContext = RuntimeEnvironment.getApplication();
        Glink.init(mContext, "client", "secret", 31);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * A successful request adds "success" and then "finally on main" or "finally elsewhere", which
     * makes the two entries await expects; a failure adds "failure" instead of "success".
     */
    private <T extends Response> RequestListener<T> record(final List<Object> results) {
        return new RequestListener<T>() {
            @Override
            public void onSuccess(@NonNull T response) {
                mHeard.add("success");
                results.add(response);
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                mHeard.add("failure");
                results.add(error);
            }

            @Override
            public void onFinally(T response, PlugError error) {
                mHeard.add(Looper.myLooper() == Looper.getMainLooper() ? "finally on main" : "finally elsewhere");
            }
        };
    }

    private void await(List<Object> results) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; mHeard.size() < 2 && System.currentTimeMillis() < end; ) {
            // idleFor moves the looper clock forward by 20 ms, so delayed posts run as well as
            // ones that are already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // Exactly one of onSuccess and onFailure ran.
        assertEquals(1, results.size());
    }

    /** The second page of photos starts after the last article and attachment of the first (article 27 has a video). */
    @Test
    public void mediaPagesFollowEachOther() throws Exception {
        List<Object> results = new ArrayList<>();
        // A page size of 3, with -1 for both the article cursor and the attachment cursor, asks
        // for the first page.
        MediaRequests.images(3, -1, -1).execute(mContext, record(results));
        await(results);
        CafeRequestResult first = (CafeRequestResult) results.get(0);
        assertEquals(List.of("success", "finally on main"), mHeard);
        assertEquals(3, first.getMediaList().size());
        // The metadata cursor points at the last item of the page: article 28, attachment 1.
        assertEquals(28, first.metadata.lastArticleId);
        assertEquals(1, first.metadata.lastAttachId);

        results.clear();
        mHeard.clear();
        // Passing those cursors back continues right after article 28's first attachment.
        MediaRequests.images(3, first.metadata.lastArticleId, first.metadata.lastAttachId).execute(mContext, record(results));
        await(results);
        List<ArticleMedia> second = ((CafeRequestResult) results.get(0)).getMediaList();
        // The next page opens with article 28's attachment 2 and then moves to article 26, so
        // article 27 contributes no images.
        assertEquals(28, second.get(0).articleId);
        assertEquals(2, second.get(0).attachId);
        assertEquals(26, second.get(1).articleId);
        // Image URIs point at the same local host and port as the server.
        assertTrue(second.get(0).getImageUri().toString().startsWith("http://127.0.0.1:18380/photo/seed/"));
    }

    /** An unknown video answers with an error body, whose code and message reach onFailure. */
    @Test
    public void errorBodyReachesTheListener() throws Exception {
        List<Object> results = new ArrayList<>();
        // An explicit type argument binds record to VideoPlayInfo for this request's listener.
        VideoRequests.getVideo("v31-missing").execute(mContext, this.<Responses.VideoPlayInfo>record(results));
        await(results);
        PlugError error = (PlugError) results.get(0);
        assertEquals("VIDEO_NOT_FOUND", error.errorCode);
        assertEquals("No video v31-missing.", error.errorMessage);
        assertEquals(List.of("failure", "finally on main"), mHeard);
    }

    /** Without a network nothing is sent and the listener hears the not-connected message. */
    @Test
    public void noNetworkFailsWithoutSending() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info makes the request layer see no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        List<Object> results = new ArrayList<>();
        MediaRequests.menus().execute(mContext, this.<Responses.MenusResponse>record(results));
        await(results);
        assertEquals(mContext.getString(R.string.internet_not_connected_error), ((PlugError) results.get(0)).errorMessage);
        // The request never reached the server.
        assertTrue(mServer.received().isEmpty());
    }
}
