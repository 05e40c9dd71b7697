/*
 * Pairs a message with an integer code, so a failure reported by the server can be told apart from
 * the client's own codes for a missing answer or unreadable JSON.
 */
package com.renlano.global.core.net;

/**
 * A failed call of the SDK's API: the server's non-zero code, or one of the client's codes below.
 */
public class ApiException extends Exception {
    /** No answer: no connection, a timeout, an HTTP error status. */
    public static final int NETWORK_ERROR = -1;
    /** An answer that is not the API's JSON. */
    public static final int JSON_ERROR = -2;

    public final int code;

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
