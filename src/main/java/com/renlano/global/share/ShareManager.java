/*
 * Process-wide entry point for sharing: share asks PlatformFactory for a platform matching the
 * ShareObj's platform id, keeps it in a field, and starts the share with a listener that forwards
 * each outcome to the caller's ShareCallback and then releases the platform. The host activity
 * must forward its results through onActivityResult while a share is in progress; once released,
 * the field is null and results are ignored.
 */
package com.renlano.global.share;

import android.content.Context;
import android.content.Intent;

import com.renlano.global.base.util.Logger;
import com.renlano.global.share.factory.SharePlatform;
import com.renlano.global.share.factory.PlatformFactory;
import com.renlano.global.share.factory.ShareListener;
import com.renlano.global.share.factory.ShareObj;

/**
 * 分享管理器
 */
public class ShareManager {

    private SharePlatform platform;

    /**
     * Holder idiom: the instance is created when Holder is first loaded, which happens on the
     * first getInstance call.
     */
    private static class Holder {
        private static ShareManager instance = new ShareManager();
    }

    public static ShareManager getInstance() {
        return Holder.instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(null != platform) {
            platform.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void share(final Context context, final ShareObj shareObj, final ShareCallback callback) {
        platform = PlatformFactory.createPlatform(shareObj.getSharePlatform());
        if(null == platform) {
            Logger.w2("ThirdShareManager---" + shareObj.getSharePlatform() + " is no support!!");
            return;
        }
        platform.share(context, shareObj, new ShareListener() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
                release();
            }

            @Override
            public void onFailure(Exception exception) {
                callback.onError(exception);
                release();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
                release();
            }
        });
    }

    public void release() {
        if(null != platform) {
            platform.release();
            platform = null;
        }
    }
}
