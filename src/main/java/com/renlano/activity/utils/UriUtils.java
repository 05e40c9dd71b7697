/*
 * Finds a real file path for a picked image URI, when one can be had.
 */
package com.renlano.activity.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtils {

    /**
     * The file path behind a picked image: the path of a file URI, or the MediaStore data column
     * of a content URI. Null when the provider gives none (the URI is then read as a stream).
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        // Schemes other than file and content give null.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) return null;
        String[] projection = {MediaStore.Images.Media.DATA};
        // query may return a null cursor, which try-with-resources skips closing and the check
        // below handles.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // A provider without the data column gives index -1 and so null.
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (Exception e) {
            Logger.e("getPath " + uri + ": " + e);
        }
        return null;
    }
}
