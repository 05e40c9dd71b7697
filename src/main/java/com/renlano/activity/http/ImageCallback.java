/*
 * ImageLoader posts each outcome through a main-looper Handler, and exactly one of the two methods
 * runs per execute.
 */
package com.renlano.activity.http;

/**
 * Result of an {@link ImageLoader} request, called on the main thread.
 */
public interface ImageCallback<T> {

    void onSuccess(T result);

    void onFailure(Throwable throwable);
}
