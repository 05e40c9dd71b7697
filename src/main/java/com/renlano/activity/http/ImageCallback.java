package com.renlano.activity.http;

/**
 * Result of an {@link ImageLoader} request, called on the request's thread.
 */
public interface ImageCallback<T> {

    void onSuccess(T result);

    void onFailure(Throwable throwable);
}
