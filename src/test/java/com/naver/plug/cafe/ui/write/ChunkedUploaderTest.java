/*
 * Runs ChunkedUploader against a StandInServer on port 18380. An upload server is chosen first,
 * then an uploader is queued with enqueue. runNextQueued sends the create request, and the enqueue
 * listener stores the uploadId it returns; start then sends the chunks and commits them. The
 * listener from uploader() records into heard each chunk as "current/total", the vid on
 * completion, or the error code ("refused" when there is no root error), so each test compares the
 * whole sequence. setUp clears the chosen video API and the static queue so that one test's state
 * never reaches the next.
 */
package com.naver.plug.cafe.ui.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.naver.glink.android.sdk.Glink;
import com.naver.plug.cafe.api.requests.UploadRequests;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

/** The cafe's chunked video upload against the stand-in upload server. */
@RunWith(RobolectricTestRunner.class)
public class ChunkedUploaderTest {
    /**
     * One megabyte in bytes; file lengths and expected chunk sizes are written as multiples of it.
     */
    private static final int MB = 1024 * 1024;
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Started in each test and stopped in tearDown, so received() holds only the current
        // test's requests.
        server = StandInServer.start(18380);
        Glink.init(context, "client", "secret", 79);
        // Setting the video API to null leaves no upload server chosen, which the first test
        // relies on when enqueue returns null.
        UploadRequests.setVideoApi(null);
        ChunkedUploader.cancelAll();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls for up to 30 s, idling the main looper on each round so posted callbacks run; on
     * timeout it returns quietly and the assertions that follow fail.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * setLength gives the file its exact size and the single byte 7 is written at its last
     * position; for example, 3 * MB yields a 3,145,728-byte file.
     */
    private File video(String name, long length) throws Exception {
        File file = new File(context.getFilesDir(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(length);
            out.seek(length - 1);
            out.write(7);
        }
        return file;
    }

    private ChunkedUploader uploader() {
        ChunkedUploader uploader = ChunkedUploader.newInstance();
        uploader.setListener(new ChunkedUploader.UploadProgressListener() {
            public void onChunkProgress(int currentChunk, int totalChunk) {
                heard.add(currentChunk + "/" + totalChunk);
            }

            public void onComplete(Response response, Request request) {
                heard.add(((UploadRequests.CompleteResponse) response).vid);
            }

            public void onError(Response response, PlugError rootError, Request request) {
                heard.add(rootError != null ? rootError.errorCode : "refused");
            }
        });
        return uploader;
    }

    /** Queues an upload; the listener keeps the upload id the server creates. */
    private Request enqueue(ChunkedUploader uploader, File file, String[] uploadId) {
        // uploadId is a one-element array so that the anonymous listener can hand the id back to
        // the test once the create request succeeds.
        return uploader.enqueue(context, file, new RequestListener<UploadRequests.CreateUploadResponse>() {
            @Override
            public void onSuccess(@NonNull UploadRequests.CreateUploadResponse response) {
                uploadId[0] = response.uploadId;
            }
        });
    }

    /**
     * Counts the recorded requests whose path contains pathPart; the first test expects two create
     * calls.
     */
    private int received(String pathPart) {
        int count = 0;
        for (StandInServer.Request request : server.received()) {
            count += request.path.contains(pathPart) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void uploadsAVideoOnTheChosenServerAndStartsTheNextQueued() throws Exception {
        File file = video("clip.mp4", 3 * MB);
        ChunkedUploader uploader = uploader();
        String[] uploadId = new String[1];
        // No server is chosen yet: nothing is queued and the choice starts; the retry is queued.
        assertNull(enqueue(uploader, file, uploadId));
        await(() -> !UploadRequests.needsVideoApi());
        // Once the choice has finished, the same call queues the upload and returns its Request.
        assertNotNull(enqueue(uploader, file, uploadId));
        String[] nextId = new String[1];
        // A second uploader, with its own id holder, is queued behind the first; runNextQueued is
        // called only once, so nextId being filled later shows the queue moving on by itself after
        // the first upload completes.
        enqueue(ChunkedUploader.newInstance(), video("next.mp4", MB), nextId);

        ChunkedUploader.runNextQueued(context);
        await(() -> uploadId[0] != null);
        uploader.start(context, uploadId[0]);
        await(() -> heard.size() == 2);

        // A 3 MB file fits in one chunk, so progress is 1/1, followed by the vid made of "v", the
        // number given to Glink.init, a dash and the upload id.
        assertEquals(Arrays.asList("1/1", "v79-" + uploadId[0]), heard);
        await(() -> nextId[0] != null);
        assertEquals(2, received("/upload/video/create"));
    }

    @Test
    public void sendsFiveMegabyteChunksAndCommitsTheirList() throws Exception {
        ChunkedUploader.selectUploadServer(context);
        await(() -> !UploadRequests.needsVideoApi());
        // 10 MB + 1 byte splits into 5 MB, 5 MB and 1 byte, hence the three chunks expected below.
        File file = video("long.mp4", 10L * MB + 1);
        ChunkedUploader uploader = uploader();
        String[] uploadId = new String[1];
        enqueue(uploader, file, uploadId);
        ChunkedUploader.runNextQueued(context);
        await(() -> uploadId[0] != null);
        uploader.start(context, uploadId[0]);
        await(() -> heard.size() == 4);

        assertEquals(Arrays.asList("1/3", "2/3", "3/3", "v79-" + uploadId[0]), heard);
        List<String> sizes = new ArrayList<>();
        for (StandInServer.Request request : server.received()) {
            if (request.path.endsWith("/chunks")) {
                // The chunkSize parameter of each /chunks request, in the order it was sent.
                sizes.add(request.params().get("chunkSize"));
            }
        }
        assertEquals(Arrays.asList(String.valueOf(5 * MB), String.valueOf(5 * MB), "1"), sizes);
    }

    @Test
    public void cancelAllDropsTheQueuedUploads() throws Exception {
        ChunkedUploader.selectUploadServer(context);
        await(() -> !UploadRequests.needsVideoApi());
        String[] uploadId = new String[1];
        assertNotNull(enqueue(uploader(), video("a.mp4", MB), uploadId));
        assertNotNull(enqueue(uploader(), video("b.mp4", MB), uploadId));

        // Cancelling before runNextQueued drops both queued uploads, so no create request reaches
        // the server and no listener callback fires.
        ChunkedUploader.cancelAll();
        ChunkedUploader.runNextQueued(context);
        // The sleep and idle give any background work time to reach the server or the main thread
        // before the test asserts that none did.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(uploadId[0]);
        assertEquals(0, received("/upload/video/create"));
        assertTrue(heard.isEmpty());
    }

    @Test
    public void aCommitTheServerRefusesReportsAnError() throws Exception {
        ChunkedUploader.selectUploadServer(context);
        await(() -> !UploadRequests.needsVideoApi());
        File file = video("grown.mp4", MB);
        ChunkedUploader uploader = uploader();
        String[] uploadId = new String[1];
        enqueue(uploader, file, uploadId);
        ChunkedUploader.runNextQueued(context);
        await(() -> uploadId[0] != null);
        // the video grew after its upload was created, so the chunks no longer add up to the size announced
        video("grown.mp4", 2 * MB);
        // The single chunk is still sent and reported as 1/1; the commit fails with no root error,
        // which the listener records as "refused".
        uploader.start(context, uploadId[0]);
        await(() -> heard.size() == 2);

        assertEquals(Arrays.asList("1/1", "refused"), heard);
    }
}
