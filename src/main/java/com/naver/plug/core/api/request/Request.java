/*
 * A Request keeps the fixed settings copied from its builder. Each execute wraps them in a new
 * inner Volley request and records it as pending so cancel can reach it. With no network, the
 * failure is posted to the main thread and the queue is never touched. The inner request builds
 * the URL and body: GET, DELETE and uploads put parameters in the query, other methods form-encode
 * them, and an upload sends a multipart body holding one slice of the file. A parsed result or a
 * PlugError reaches the listener, and pending is cleared only if it still points at that inner
 * request.
 */
package com.naver.plug.core.api.request;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.naver.plug.cafe.util.json.GsonFactory;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.network.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * A plug-in REST request, sent over the plug-in's volley queue each time it is executed. The answer is parsed with
 * Gson into the response class; the listener hears it on the main thread. Without a network the listener hears the
 * not-connected error and nothing is sent.
 */
public class Request<T extends Response> {
    /**
     * Ten seconds, in the same unit as timeoutMs.
     */
    static final int DEFAULT_TIMEOUT_MS = 10000;

    /**
     * Used only for the no-network failure, so that path also reaches listeners on the main
     * thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final int method;
    private final String url;
    private final Map<String, String> parameters;
    private final Class<T> responseClass;
    private final int timeoutMs;
    private final String fileField;
    private final java.io.File file;
    private final long fileOffset;
    private final long fileLength;
    private Object tag;
    /**
     * The inner request of the latest execute, guarded by this. It is cleared on delivery or
     * cancel.
     */
    private VolleyRequest pending;

    Request(RequestBuilder<T> builder) {
        this.method = builder.method;
        // Plain concatenation: exactly one of host and path must supply the joining slash.
        this.url = builder.host + builder.path;
        this.parameters = builder.parameters;
        this.responseClass = builder.responseClass;
        this.timeoutMs = builder.timeoutMs;
        this.fileField = builder.fileField;
        this.file = builder.file;
        this.fileOffset = builder.fileOffset;
        this.fileLength = builder.fileLength;
    }

    public void execute(Context context) {
        execute(context, null);
    }

    public void execute(Context context, final RequestListener<T> listener) {
        // A new inner request every call, so one Request can be executed again. The application
        // context is held instead of the caller's.
        final VolleyRequest request = new VolleyRequest(context.getApplicationContext(), listener);
        synchronized (this) {
            // Recorded before the network check, so a cancel right after execute also silences the
            // no-network failure.
            pending = request;
        }
        if (!NetworkUtils.isConnected(context)) {
            // Posted instead of delivered directly, so the failure arrives later on the main
            // thread even when execute runs there. A cancel in between stops it.
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (!request.isCanceled()) {
                        // deliverError clears pending, and PlugError.from maps this error to the
                        // not-connected message.
                        request.deliverError(new NoConnectionError());
                    }
                }
            });
            return;
        }
        PlugRequestQueue.get().add(request);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /** Cancels the request in flight; its listener hears nothing more. */
    public void cancel() {
        VolleyRequest request;
        synchronized (this) {
            request = pending;
            pending = null;
        }
        if (request != null) {
            request.cancel();
        }
    }

    public String getUrl() {
        return url;
    }

    private void fail(RequestListener<T> listener, PlugError error) {
        if (listener != null) {
            listener.onFailure(error);
            // Failure order for a listener is always onFailure, then onFinally with a null
            // response.
            listener.onFinally(null, error);
        }
    }

    private static Gson gson() {
        return GsonFactory.getGson();
    }

    /**
     * Appends each parameter URL-encoded after any query the URL already has: a URL ending in ?x=1
     * plus page=2 ends in ?x=1&page=2.
     */
    private String query() {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    private boolean paramsInQuery() {
        // GET and DELETE carry no form body, and an upload uses the body for multipart, so in
        // these cases the parameters go in the query string.
        return method == com.android.volley.Request.Method.GET || method == com.android.volley.Request.Method.DELETE
                || file != null;
    }

    private class VolleyRequest extends com.android.volley.Request<T> {
        private final Context context;
        private final RequestListener<T> listener;
        /**
         * Random for each inner request, so the separator is unlikely to occur inside the file
         * bytes.
         */
        private final String boundary = "plug-" + UUID.randomUUID();

        VolleyRequest(final Context context, final RequestListener<T> listener) {
            // No error listener is passed, because deliverError is overridden and reports failures
            // itself.
            super(method, paramsInQuery() ? query() : url, null);
            this.context = context;
            this.listener = listener;
            setShouldCache(false);
            // One try of timeoutMs with zero retries, so a timeout fails at once.
            setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, 1f));
        }

        @Override
        protected Map<String, String> getParams() {
            // Volley's default getBody form-encodes this map. It is used only when the parameters
            // are not in the query.
            return parameters;
        }

        @Override
        public String getBodyContentType() {
            // Without a file, Volley's own form-encoded content type is kept.
            return file != null ? "multipart/form-data; boundary=" + boundary : super.getBodyContentType();
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            if (file == null) {
                // Query-parameter methods send no body; POST and PUT without a file send the
                // form-encoded map.
                return paramsInQuery() ? null : super.getBody();
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.UTF_8));
                try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                    // A negative fileLength means up to the end of the file: a 10-byte file with
                    // offset 4 and length -1 sends 6 bytes. The slice is read whole into memory.
                    long length = fileLength < 0 ? in.length() - fileOffset : fileLength;
                    byte[] data = new byte[(int) length];
                    in.seek(fileOffset);
                    in.readFully(data);
                    out.write(data);
                }
                // Closing delimiter; the body has exactly one part.
                out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                return out.toByteArray();
            } catch (IOException e) {
                // Wrapped because getBody may only throw AuthFailureError. Volley then delivers it
                // as a failure with no response, which PlugError.from turns into NETWORK_ERROR.
                throw new AuthFailureError("cannot read " + file, e);
            }
        }

        @Override
        protected com.android.volley.Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                // Charset comes from the Content-Type header, and UTF-8 is used when none is
                // given.
                String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                T result = gson().fromJson(text, responseClass);
                // Gson yields null for an empty body; that is reported as a parse error instead of
                // a null success.
                if (result == null) {
                    return com.android.volley.Response.error(new ParseError(response));
                }
                // Null cache entry: nothing from the answer is cached.
                return com.android.volley.Response.success(result, null);
            } catch (Exception e) {
                return com.android.volley.Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            // Releases pending first. Then onSuccess runs, followed by onFinally with a null
            // error.
            finished();
            if (listener != null) {
                listener.onSuccess(response);
                listener.onFinally(response, null);
            }
        }

        @Override
        public void deliverError(VolleyError error) {
            finished();
            // Every Volley failure, including parse and timeout errors, becomes a PlugError before
            // it reaches the listener.
            fail(listener, PlugError.from(context, error));
        }

        private void finished() {
            synchronized (Request.this) {
                // Clears pending only if no later execute has replaced it, so an older request
                // finishing never hides a newer one from cancel.
                if (pending == this) {
                    pending = null;
                }
            }
        }
    }
}
