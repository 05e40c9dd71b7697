/*
 * Base for every share platform. share stores the context, request and listener in protected
 * fields, then dispatches on the share type to shareText or shareImage, which subclasses implement
 * by reading those fields.
 */
package com.renlano.global.share.factory;

import android.content.Context;

import com.renlano.global.share.ShareType;

/**
 * 分享平台父类(对外)
 */
public abstract class SharePlatform implements ActivityResultListener {
    protected Context context;
    protected ShareObj shareObj;
    protected ShareListener listener;


    protected abstract void shareText();
    protected abstract void shareImage();
    public abstract void release();

    public void share(Context context, ShareObj shareObj, ShareListener listener) {
        this.listener = listener;
        this.context = context;
        this.shareObj = shareObj;
        switch (shareObj.getShareType()) {
            case ShareType.Link: // 文字
                shareText();
                break;
            case ShareType.Image: // 图片
                shareImage();
                break;
            // Any other share type does nothing, and the listener is never called.
            default:
                break;
        }

    }
}
