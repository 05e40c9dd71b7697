/*
 * Builds an error from a failed Volley request in a fixed order. A connection failure gives
 * NOT_CONNECTED. A non-empty JSON body with errorCode or errorMessage gives those values. Anything
 * else gives the HTTP status as the code, or NETWORK_ERROR when there was no response. The last
 * two cases use a generic localized message. Callers then read the two public fields or log its
 * string form.
 */
package com.naver.plug.core.api;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.naver.glink.android.sdk.R;

import java.nio.charset.StandardCharsets;

/**
 * The failure of a plug-in request: the server's errorCode and errorMessage, or the plug-in's own message when the
 * network failed.
 */
public class PlugError {
    /**
     * Code used by notConnected; Request's no-network path also reaches it through from.
     */
    public static final String NOT_CONNECTED = "NOT_CONNECTED";
    /**
     * Code used when a failure came with no HTTP response at all.
     */
    public static final String NETWORK_ERROR = "NETWORK_ERROR";

    public String errorCode;
    public String errorMessage;

    public PlugError(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /** The error of a request sent while the device has no network. */
    public static PlugError notConnected(Context context) {
        return new PlugError(NOT_CONNECTED, context.getString(R.string.internet_not_connected_error));
    }

    /** The error of a failed volley request: the server's error body when it sent one. */
    public static PlugError from(Context context, VolleyError error) {
        // Checked first, so a no-connection failure never looks at a response body.
        if (error instanceof NoConnectionError) {
            return notConnected(context);
        }
        NetworkResponse response = error.networkResponse;
        // Only a non-empty body is parsed; a missing or empty body goes straight to the status
        // path.
        if (response != null && response.data != null && response.data.length > 0) {
            try {
                // Invalid JSON, a top-level value that is not an object, or a field that is an
                // object all throw RuntimeExceptions. These are caught below and fall through to
                // the status path.
                JsonObject body = JsonParser.parseString(new String(response.data, StandardCharsets.UTF_8))
                        .getAsJsonObject();
                // An object with neither field, such as {"ok":false}, also falls through.
                if (body.has("errorCode") || body.has("errorMessage")) {
                    return new PlugError(text(body, "errorCode"), text(body, "errorMessage"));
                }
            } catch (RuntimeException ignored) {
                // not a JSON error body
            }
        }
        // A 503 with an HTML page gives code "503"; a timeout with no response gives
        // NETWORK_ERROR. Both carry the generic network_error text.
        String code = response != null ? String.valueOf(response.statusCode) : NETWORK_ERROR;
        return new PlugError(code, context.getString(R.string.network_error));
    }

    private static String text(JsonObject body, String name) {
        // Null for an absent or JSON-null field, so {"errorCode":"E1"} gives code "E1" and a null
        // message.
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
    }

    @Override
    public String toString() {
        return "PlugError{" + errorCode + ": " + errorMessage + "}";
    }
}
