/*
 * Stand-in for the ONE store IAP SDK (com.onestore.iap.api, API v5), which no registry serves:
 * only the members that the gateway calls. The store behind it is StandInOneStore.
 */
package com.onestore.iap.api;

/**
 * In the SDK, IapResult is an enum of every result code. Here there are only two constants, and
 * other codes are built as needed.
 */
public class IapResult {
    public static final IapResult RESULT_OK = new IapResult(0, "ok");
    public static final IapResult RESULT_USER_CANCELED = new IapResult(1, "user canceled");

    private final int mCode;
    private final String mDescription;

    IapResult(int code, String description) {
        mCode = code;
        mDescription = description;
    }

    public int getCode() {
        return mCode;
    }

    @Override
    public String toString() {
        return "IapResult{code=" + mCode + ", description='" + mDescription + "'}";
    }
}
