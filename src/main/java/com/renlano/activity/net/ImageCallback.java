/*
 * Gets either the loaded result or the failure that stopped it.
 */
package com.renlano.activity.net;

/**
 * Result of an {@link ImageLoader#load} download, called on the download's thread.
 */
public interface ImageCallback<T> {

    void onSuccess(T result);

    void onError(Throwable throwable);
}
