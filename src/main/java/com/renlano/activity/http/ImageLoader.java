/*
 * Collects form fields, file paths and headers in insertion-ordered maps. execute then builds one
 * multipart POST from them and enqueues it on a shared OkHttp client. Build errors, network errors
 * and non-2xx answers all go through deliver, which posts the outcome to the main thread. Each
 * execute sends a new request built from the maps as they are at that moment.
 */
package com.renlano.activity.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * An upload request: form fields, files and headers sent as one multipart/form-data POST. The
 * callback gets the body of a 2xx answer, or the failure (I/O error or other status), on the main
 * thread. A header name set twice keeps the last value.
 */
public class ImageLoader {

    public enum HttpMethod {
        POST
    }

    /**
     * One client is shared by every loader, so they share its connection pool and dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * Every file part is labelled image/jpeg, whatever the file holds.
     */
    private static final MediaType JPEG = MediaType.parse("image/jpeg");

    private final String mUrl;
    private final Map<String, String> mParams = new LinkedHashMap<>();
    private final Map<String, String> mFiles = new LinkedHashMap<>();
    private final Map<String, String> mHeaders = new LinkedHashMap<>();

    public ImageLoader(String url, HttpMethod method) {
        mUrl = url;
    }

    public ImageLoader addParam(String name, String value) {
        // A null value is stored as "". A name added twice keeps its first position and takes the
        // later value.
        mParams.put(name, value == null ? "" : value);
        return this;
    }

    public ImageLoader addFile(String fieldName, String filePath) {
        // Only the path is stored. The file is read when OkHttp writes the body, so a missing file
        // fails only then and goes to onFailure.
        mFiles.put(fieldName, filePath);
        return this;
    }

    public ImageLoader addHeader(String name, String value) {
        mHeaders.put(name, value);
        return this;
    }

    public void execute(final ImageCallback<String> callback) {
        Request request;
        try {
            // Parts go in insertion order: all fields first, then all files.
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                body.addFormDataPart(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, String> entry : mFiles.entrySet()) {
                File file = new File(entry.getValue());
                // The part's file name is the last path segment, for example "/sdcard/pics/b.jpg"
                // gives "b.jpg".
                body.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(JPEG, file));
            }
            Request.Builder builder = new Request.Builder().url(mUrl).post(body.build());
            for (Map.Entry<String, String> entry : mHeaders.entrySet()) {
                // header() replaces any earlier value under the same name.
                builder.header(entry.getKey(), entry.getValue());
            }
            request = builder.build();
        } catch (Exception e) {
            deliver(callback, null, e);
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response on every path, which frees its
                // connection.
                try (Response answer = response) {
                    // The body is read even for an error status, so it appears in the failure
                    // message. Status 500 with body "oops" gives IOException "HTTP 500 oops".
                    String text = answer.body() == null ? "" : answer.body().string();
                    // isSuccessful is true for codes 200 to 299.
                    if (answer.isSuccessful()) {
                        deliver(callback, text, null);
                    } else {
                        deliver(callback, null, new IOException("HTTP " + answer.code() + " " + text));
                    }
                } catch (IOException e) {
                    deliver(callback, null, e);
                }
            }
        });
    }

    private static void deliver(final ImageCallback<String> callback, final String body, final Throwable failure) {
        // Posting to the main looper keeps callbacks off OkHttp's threads. This holds for build
        // failures too, even though they happen on the caller's thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure == null) {
                    callback.onSuccess(body);
                } else {
                    callback.onFailure(failure);
                }
            }
        });
    }
}
