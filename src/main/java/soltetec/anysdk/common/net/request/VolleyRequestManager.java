/*
 * Sends form-encoded POST requests through one lazily started Volley queue that every instance
 * shares. Parameters are flattened to strings, and the response body, or an error status and text,
 * reaches the given callback.
 */
package soltetec.anysdk.common.net.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import soltetec.anysdk.common.base.utils.LogUtils;

/**
 * 表单POST请求。回调在主线程；失败时 errorType 为HTTP状态码，没有响应时为 -1
 */
public class VolleyRequestManager {

    private static final String TAG = "VolleyRequestManager";
    private static RequestQueue sQueue;

    /**
     * Synchronized, so concurrent first calls build and start only one queue; NoCache means
     * responses are never stored.
     */
    private static synchronized RequestQueue queue() {
        if (sQueue == null) {
            sQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            sQueue.start();
        }
        return sQueue;
    }

    public void post(String url, Map<String, ?> params, final BaseRequestCallback callback) {
        final Map<String, String> form = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // Null values become empty strings and the rest go through String.valueOf, so 5
                // becomes "5".
                form.put(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
            }
        }
        // Only the parameter names are logged, not their values.
        LogUtils.d(TAG, "post " + url + " " + form.keySet());
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onSuccessData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                int errorType = response == null ? -1 : response.statusCode;
                // With a response, its raw bytes are decoded in the platform default charset;
                // without one, the error's own text is used.
                String errorString = response == null || response.data == null ? String.valueOf(error)
                        : new String(response.data);
                LogUtils.e(TAG, "post " + url + " failed: " + errorType + " " + errorString);
                callback.onFailureData(errorType, errorString);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the body and encodes the map as form
                // fields.
                return form;
            }
        };
        queue().add(request);
    }
}
