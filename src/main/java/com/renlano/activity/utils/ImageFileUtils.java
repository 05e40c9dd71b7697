/*
 * Reads a picked or captured image from a path or content URI, decodes it fully, shrinks it to fit
 * the bounds and encodes it as JPEG bytes through compress. The bytes then go either to a new
 * temporary file in the cache folder or into Base64 text. Nothing here deletes the temporary files
 * it makes.
 */
package com.renlano.activity.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Compression of picked images: scaled to fit within width x height, written as JPEG at the
 * given quality. A width, height or quality of -1 (or below 1) keeps the image's own value
 * (quality 100).
 */
public class ImageFileUtils {

    /**
     * Q is API level 29.
     */
    public static boolean isAndroidQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** A new empty JPEG file for the camera, in the app's pictures folder; null on failure. */
    public static File createImageFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // External storage can be unavailable, and getExternalFilesDir then returns null, so the
        // internal cache folder is used instead.
        if (dir == null) dir = context.getCacheDir();
        try {
            // createTempFile adds its own random part, so two calls in the same millisecond still
            // get different files.
            return File.createTempFile("JPEG_" + System.currentTimeMillis() + "_", ".jpg", dir);
        } catch (IOException e) {
            Logger.e(e.toString());
            return null;
        }
    }

    public static File compressImageFile(Context context, String path, int width, int height, int quality)
            throws IOException {
        // Unlike compressUriToFile, read and write failures here reach the caller as IOException.
        try (InputStream in = new FileInputStream(path)) {
            return writeTemp(context, compress(in, width, height, quality));
        }
    }

    /** Null when the image can't be read or written. */
    public static File compressUriToFile(Context context, Uri uri, int width, int height, int quality) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return writeTemp(context, compress(in, width, height, quality));
        } catch (Exception e) {
            Logger.e("compressUriToFile " + uri + ": " + e);
            return null;
        }
    }

    /** The compressed image as Base64 text. */
    public static String compressUriToString(Context context, Uri uri, int width, int height, int quality)
            throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return Base64.encodeToString(compress(in, width, height, quality), Base64.NO_WRAP);
        }
    }

    private static byte[] compress(InputStream in, int width, int height, int quality) throws IOException {
        if (in == null) throw new IOException("no image stream");
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        if (bitmap == null) throw new IOException("not an image");
        float scale = 1f;
        // The smaller ratio wins, so both bounds hold and the aspect ratio stays: 4000x3000 within
        // 1000x1000 gives width ratio 0.25 and height ratio 0.33, so scale 0.25 and 1000x750. A
        // bound of 0 or -1 is ignored, and a smaller image is never enlarged.
        if (width > 0 && bitmap.getWidth() > width) scale = Math.min(scale, (float) width / bitmap.getWidth());
        if (height > 0 && bitmap.getHeight() > height) scale = Math.min(scale, (float) height / bitmap.getHeight());
        if (scale < 1f) {
            // Each side keeps at least one pixel: 5000x2 at scale 0.2 rounds the height to 0,
            // which is raised to 1.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality outside 1 to 100, such as -1 or 150, becomes 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality > 0 && quality <= 100 ? quality : 100, out);
        return out.toByteArray();
    }

    private static File writeTemp(Context context, byte[] jpeg) throws IOException {
        File file = File.createTempFile("compress_", ".jpg", context.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        }
        return file;
    }
}
