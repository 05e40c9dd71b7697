/*
 * Decodes the image at a uri into a bitmap within the given bounds by reading the stream twice:
 * once for the size only, then once for the sampled pixels.
 */
package com.renlano.global.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Decodes the image at the uri, sampled down by powers of two until it fits in maxWidth by
     * maxHeight; null when it is no image.
     */
    public static Bitmap decodeUri(Context context, Uri uri, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // Bounds-only pass, so no pixels are allocated. A stream that isn't an image leaves
            // outWidth and outHeight at -1, so the loop below doesn't run and the second decode
            // returns null.
            BitmapFactory.decodeStream(in, null, options);
        }
        int sampleSize = 1;
        // Example: a 4000 x 3000 image with bounds 1080 x 1920 tries 1 (4000 > 1080), then 2 (2000
        // > 1080), then 4 (1000 and 750 fit), giving 1000 x 750.
        while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // Reopened because the first pass consumed the stream.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
