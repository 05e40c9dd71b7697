package com.renlano.global.core.net.observer;

import android.content.Context;

import com.renlano.global.core.bean.GetConfigBean;
import com.renlano.global.core.net.observer.base.ApiBaseObserver;

/**
 * Hands the fetched config, or the failure, to its Callback.
 */
public class ConfigObserver extends ApiBaseObserver<GetConfigBean> {

    private final Callback mCallback;

    public ConfigObserver(Context context, Callback callback) {
        super(context);
        mCallback = callback;
    }

    @Override
    protected String setTag() {
        return mContext.toString();
    }

    @Override
    protected void onSuccess(GetConfigBean config) {
        mCallback.onSuccess(config);
    }

    @Override
    protected void onError(int code, String errorMsg) {
        mCallback.onFail(code, errorMsg);
    }

    public interface Callback {
        void onFail(int errorCode, String errorMessage);

        void onSuccess(GetConfigBean data);
    }
}
