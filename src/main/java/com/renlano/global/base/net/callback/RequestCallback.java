/*
 * Adapts an RxJava Observer of String to two hooks. Subscription and completion are ignored, so
 * nothing is disposed of here.
 */
package com.renlano.global.base.net.callback;

import com.renlano.global.base.util.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of a raw response body: the body goes to onSuccess, any failure to onError with its
 * message.
 */
public abstract class RequestCallback implements Observer<String> {

    protected abstract String getTag();

    protected abstract void onSuccess(String result);

    protected abstract void onError(String error);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(String s) {
        // Called once per emitted item, so a stream of several strings calls onSuccess several
        // times.
        onSuccess(s);
    }

    @Override
    public void onError(Throwable e) {
        // The throwable is logged with the tag, then only its message is passed on;
        // Throwable.getMessage may be null.
        Logger.e("---" + getTag() + "--- request failed", e);
        onError(e.getMessage());
    }

    @Override
    public void onComplete() {
    }
}
