/*
 * Stand-in for the LINE SDK 5.x (com.linecorp.linesdk), which no registry here serves: only the members
 * that LineLoginPlatform calls.
 */
package com.linecorp.linesdk;

public class LineApiError {
    private final String mMessage;

    public LineApiError(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return "LineApiError{message='" + mMessage + "'}";
    }
}
