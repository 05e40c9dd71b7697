/*
 * Checks ImageResizeTask.resizeImage on JPEGs written into the app's files directory, some tagged
 * with an EXIF orientation, reading back only the pixel bounds of each result. resize waits on the
 * main looper for the callback. Processed results land in getTempDir, while inputs that are not
 * processed come back as the very same Uri object. Native graphics mode makes Bitmap compress and
 * decode produce real encoded files.
 */
package com.naver.plug.cafe.ui.write;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;

import com.naver.glink.android.sdk.Glink;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Images prepared for posting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageResizeTaskTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Glink.init(context, "client", "secret", 1);
    }

    /**
     * Writes a blank JPEG of the given size; any orientation other than normal is then stored as
     * an EXIF tag, so the pixels stay unrotated and only the tag calls for a turn.
     */
    private Uri jpeg(String name, int width, int height, int orientation) throws Exception {
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (orientation != ExifInterface.ORIENTATION_NORMAL) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return Uri.fromFile(file);
    }

    /**
     * Polls for up to 30 s, idling the main looper for the callback; returns null on timeout.
     */
    private Uri resize(Uri image) throws InterruptedException {
        Uri[] ready = new Uri[1];
        ImageResizeTask.resizeImage(context, image, uri -> ready[0] = uri);
        for (long end = System.currentTimeMillis() + 30000; ready[0] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ready[0];
    }

    /**
     * With inJustDecodeBounds set, only the header is read and the result is {width, height}.
     */
    private static int[] size(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri.getPath(), options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Counts only names ending in .jpeg, the form the resized outputs take in the temp directory.
     */
    private int jpegsInTempDir() {
        int count = 0;
        for (File file : ImageResizeTask.getTempDir(context).listFiles()) {
            count += file.getName().endsWith(".jpeg") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void tallPhotoIsScaledGifIsKeptAndTempFilesGo() throws Exception {
        Uri tall = resize(jpeg("tall.jpg", 1000, 4000, ExifInterface.ORIENTATION_NORMAL));
        assertEquals(ImageResizeTask.getTempDir(context), new File(tall.getPath()).getParentFile());
        // For 1000x4000, the long side of 4000 is clamped to 1280, a factor of 0.32, which gives
        // 320x1280.
        assertArrayEquals(new int[]{320, 1280}, size(tall));

        Uri gif = Uri.fromFile(new File(context.getFilesDir(), "moving.gif"));
        // This file is never created; the callback hands back the same Uri instance unchanged.
        assertSame(gif, resize(gif));

        // The cleanup runs in the background, so this loop polls the directory rather than idling
        // the main looper.
        ImageResizeTask.cleanTempFilesInBackground(context);
        for (long end = System.currentTimeMillis() + 30000; jpegsInTempDir() > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertEquals(0, jpegsInTempDir());
    }

    @Test
    public void longSideIsClampedAndRotationAppliedAfter() throws Exception {
        // 4000x3000 becomes 1280x960; 600x800 is already under 1280 and keeps its size.
        assertArrayEquals(new int[]{1280, 960}, size(resize(jpeg("wide.jpg", 4000, 3000, ExifInterface.ORIENTATION_NORMAL))));
        assertArrayEquals(new int[]{600, 800}, size(resize(jpeg("small.jpg", 600, 800, ExifInterface.ORIENTATION_NORMAL))));
        // The ROTATE_90 case is scaled to 1280x960 first and then turned, which gives 960x1280.
        assertArrayEquals(new int[]{960, 1280}, size(resize(jpeg("turned.jpg", 4000, 3000, ExifInterface.ORIENTATION_ROTATE_90))));

        Uri missing = Uri.fromFile(new File(context.getFilesDir(), "missing.jpg"));
        // A file that does not exist also comes back as the same Uri.
        assertSame(missing, resize(missing));
    }
}
