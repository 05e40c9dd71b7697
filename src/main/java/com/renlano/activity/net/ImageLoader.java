/*
 * Starts an asynchronous GET for an icon URL and decodes the body into a Bitmap. Each load ends in
 * one callback: a malformed URL fails at once on the caller's thread, while network, HTTP and
 * decoding failures arrive on OkHttp's thread, so view work must be posted to the main thread.
 */
package com.renlano.activity.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the nav bar's icons. The callback runs on OkHttp's thread.
 */
public class ImageLoader {

    /**
     * One client for all loads shares its connection pool and threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static void load(String url, final ImageCallback<Bitmap> callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            callback.onError(e);
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing the response releases its connection on every path out of this block.
                try (Response answer = response) {
                    if (!answer.isSuccessful() || answer.body() == null) {
                        // A status such as 404 gives the error text "HTTP 404".
                        callback.onError(new IOException("HTTP " + answer.code()));
                        return;
                    }
                    Bitmap bitmap = BitmapFactory.decodeStream(answer.body().byteStream());
                    if (bitmap == null) {
                        callback.onError(new IOException("not an image"));
                    } else {
                        callback.onSuccess(bitmap);
                    }
                }
            }
        });
    }
}
