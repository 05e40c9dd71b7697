/*
 * Stand-in for Google Play services (com.google.android.gms.common.api.ApiException): a failed call with its
 * status code.
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int mStatusCode;

    /**
     * The real exception is built from a Status, not a bare code.
     */
    public ApiException(int statusCode) {
        super(statusCode + ": ");
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
