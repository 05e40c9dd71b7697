/*
 * Declares three hooks for subclasses but implements none of Observer's methods, so each concrete
 * subclass must also handle the RxJava callbacks.
 */
package com.renlano.global.base.net.callback;

import io.reactivex.Observer;

/**
 * Common supertype of the SDK API's callbacks (ApiCallback and ApiBaseObserver), so a call can
 * take either: a success with the parsed data, or an error code and message.
 */
public abstract class ApiResultCallback<T> implements Observer<T> {

    protected abstract String setTag();

    protected abstract void onSuccess(T t);

    protected abstract void onError(int code, String errorMsg);
}
