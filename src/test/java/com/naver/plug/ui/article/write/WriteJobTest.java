package com.naver.plug.ui.article.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.requests.MediaRequests;
import com.naver.plug.cafe.api.response.CafeRequestResult;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.core.api.request.RequestListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.util.function.BooleanSupplier;

import androidx.annotation.NonNull;

import stub.server.StandInServer;

/** J7: an article written on the write screen is saved to the cafe with its photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WriteJobTest {
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; server == null; i++) {
            try {
                server = StandInServer.start(18380);
            } catch (BindException e) {
                if (i == 120) throw e;
                Thread.sleep(1000);
            }
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Glink.init(activity, "client", "secret", 67);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private boolean received(String method, String path) {
        for (StandInServer.Request request : server.received()) {
            if (request.method.equals(method) && request.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void articleWithPhotoIsSavedToTheCafe() throws Exception {
        WriteFragmentView view = WriteFragmentView.newInstance(activity, new WritingArticle(2), false, true);
        activity.setContentView(view);
        ((EditText) view.findViewById(R.id.write_subject)).setText("Raid tonight");
        ((EditText) view.findViewById(R.id.write_content)).setText("Meet at the gate at nine.");
        File photo = new File(activity.getFilesDir(), "gate.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        view.addImage(Uri.fromFile(photo));
        ViewGroup thumbnails = view.findViewById(R.id.write_attachments);
        await(() -> thumbnails.getChildCount() == 1);

        view.findViewById(R.id.write_save).performClick();
        await(() -> received("POST", "/cafe/67/articles/31/photos"));

        StandInServer.Request saved = null;
        for (StandInServer.Request request : server.received()) {
            if (request.path.equals("/cafe/67/articles")) {
                saved = request;
            }
        }
        assertEquals("2", saved.params().get("menuId"));
        assertEquals("Raid tonight", saved.params().get("subject"));
        // The cafe's photo list now starts with the article's photo.
        CafeRequestResult[] page = new CafeRequestResult[1];
        MediaRequests.images(20, -1, -1).execute(activity, new RequestListener<CafeRequestResult>() {
            @Override
            public void onSuccess(@NonNull CafeRequestResult result) {
                page[0] = result;
            }
        });
        await(() -> page[0] != null);
        assertEquals(31, page[0].getMediaList().get(0).articleId);
        assertTrue(page[0].getMediaList().get(0).url.contains("/photo/"));
    }
}
