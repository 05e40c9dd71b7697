/*
 * Base for the anonymous callbacks written inside pages, such as the recovery button of
 * FragmentAccountRecovery, which fill in onSuccess, onError and setTag.
 */
package com.renlano.global.core.net.observer.ui;

import android.content.Context;

import com.renlano.global.core.net.observer.base.ApiBaseObserver;

/**
 * The callback of a call made from a screen: ApiBaseObserver's contract, with mContext the
 * screen's Activity.
 */
public abstract class ApiCallback<T> extends ApiBaseObserver<T> {

    public ApiCallback(Context context) {
        super(context);
    }
}
