/*
 * Bridges the config request's observer to a plain two-method ConfigCallback, so the caller sees
 * the fetched GetConfigBean or the code and message that ApiBaseObserver derived from the failure.
 */
package com.renlano.global.core.net.subscriber;

import android.content.Context;

import com.renlano.global.core.bean.GetConfigBean;
import com.renlano.global.core.net.observer.base.ApiBaseObserver;

/**
 * Hands the fetched config, or the failure, to its ConfigCallback.
 */
public class ConfigCallbackSubscriber extends ApiBaseObserver<GetConfigBean> {

    private final ConfigCallback mCallback;

    public ConfigCallbackSubscriber(Context context, ConfigCallback callback) {
        super(context);
        // Required, since both results are passed on without a null check.
        mCallback = callback;
    }

    @Override
    protected String setTag() {
        // Tags ApiBaseObserver's error log with the context this subscriber was built with.
        return mContext.toString();
    }

    @Override
    protected void onSuccess(GetConfigBean config) {
        mCallback.onSuccess(config);
    }

    @Override
    protected void onError(int code, String errorMsg) {
        mCallback.onError(code, errorMsg);
    }

    public interface ConfigCallback {
        void onSuccess(GetConfigBean bean);

        void onError(int code, String errorMsg);
    }
}
