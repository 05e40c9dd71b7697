/*
 * A request goes through several steps. The constructor builds the URL, which carries the query
 * for GET and DELETE, and turns off caching and retries. jsonBody() and header() then fill what
 * volley reads when the request runs. send() keeps the application context and queues the request;
 * when offline it only posts the error. Volley calls getHeaders, getParams, getBodyContentType and
 * getBody to write the request. parseNetworkResponse turns the bytes into T, and deliverResponse
 * or deliverError hands the result to the caller. The application context that send() stored is
 * the one deliverError later uses to build the PlugError.
 */
package com.naver.plug.moot.api.request;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.naver.plug.cafe.util.json.GsonFactory;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.PlugRequestQueue;
import com.naver.plug.core.network.NetworkUtils;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A moot REST request on the plug-in's volley queue: the JSON answer is parsed with Gson into the given type and
 * handed to the volley listener; a failure reaches the {@link MootErrorCallback} as a {@link PlugError}. Both are
 * heard on the main thread. Parameters go into the query of a GET or DELETE and into the form of a POST or PUT,
 * unless a JSON body is set. {@link #send(Context)} puts it on the queue.
 */
public class ApiRequest<T> extends Request<T> {
    /**
     * Posts the offline error so that it arrives after send() returns, as a real failure would.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Type type;
    private final Response.Listener<T> listener;
    private final MootErrorCallback errorCallback;
    private final Map<String, String> parameters = new LinkedHashMap<>();
    private final Map<String, String> headers = new HashMap<>();
    private String jsonBody;
    private Context context;

    public ApiRequest(int method, String url, Map<String, String> parameters, Type type,
                      Response.Listener<T> listener, MootErrorCallback errorCallback) {
        // Volley's own error listener is null; failures reach errorCallback through the overridden
        // deliverError instead.
        super(method, withQuery(method, url, parameters), null);
        this.type = type;
        this.listener = listener;
        this.errorCallback = errorCallback;
        if (parameters != null) {
            // The entries are copied, so later changes to the caller's map do not reach this
            // request.
            this.parameters.putAll(parameters);
        }
        setShouldCache(false);
        // A 10 000 ms timeout with zero retries, so the backoff multiplier never comes into play.
        setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
    }

    private static String withQuery(int method, String url, Map<String, String> parameters) {
        // POST and PUT keep the URL unchanged; their parameters travel through getParams instead.
        if (parameters == null || (method != Method.GET && method != Method.DELETE)) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    /** Sends the object as the JSON body instead of a form. */
    public ApiRequest<T> jsonBody(Object body) {
        // Serialized at once with the shared Gson, so later changes to the object are not sent.
        // This has to be called before send(), because volley reads the body when it runs the
        // request.
        this.jsonBody = gson().toJson(body);
        return this;
    }

    public ApiRequest<T> header(String name, String value) {
        // Volley reads this same map through getHeaders, so headers must be added before send().
        headers.put(name, value);
        return this;
    }

    /** Puts the request on the plug-in's queue; without a network the error callback hears the not-connected error. */
    public ApiRequest<T> send(Context context) {
        // deliverError keeps this context to build the PlugError; the application context outlives
        // any activity.
        this.context = context.getApplicationContext();
        if (!NetworkUtils.isConnected(this.context)) {
            final PlugError error = PlugError.notConnected(this.context);
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    // A request cancelled between send() and this post hears nothing.
                    if (!isCanceled() && errorCallback != null) {
                        errorCallback.onError(error);
                    }
                }
            });
            return this;
        }
        // Queued only on the connected path; the offline path never reaches the network.
        PlugRequestQueue.get().add(this);
        return this;
    }

    private static Gson gson() {
        return GsonFactory.getGson();
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        // Null for GET and DELETE, whose parameters are already in the URL; volley then sends no
        // form body.
        return getMethod() == Method.GET || getMethod() == Method.DELETE ? null : parameters;
    }

    @Override
    public String getBodyContentType() {
        // Without a JSON body, volley's form content type applies.
        return jsonBody != null ? "application/json; charset=utf-8" : super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws com.android.volley.AuthFailureError {
        // super.getBody() encodes getParams() as a URL-encoded form, or gives null when there are
        // no parameters.
        return jsonBody != null ? jsonBody.getBytes(StandardCharsets.UTF_8) : super.getBody();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, or UTF-8 when the header names none.
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T result = gson().fromJson(text, type);
            // Gson returns null for an empty body, for example "", which is treated as a parse
            // failure rather than as a success with null.
            if (result == null) {
                return Response.error(new ParseError(response));
            }
            // No cache entry, in line with setShouldCache(false).
            return Response.success(result, null);
        } catch (Exception e) {
            // Malformed JSON or an unknown charset also ends as a ParseError and reaches
            // deliverError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Without a listener, a parsed result is dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (errorCallback != null) {
            errorCallback.onError(PlugError.from(context, error));
        }
    }
}
