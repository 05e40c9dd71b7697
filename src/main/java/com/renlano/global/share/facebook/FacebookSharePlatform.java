/*
 * Shares an image or a web link through the Facebook ShareDialog, reporting the outcome to the
 * inherited listener. shareImage and shareText each set the SDK executor, lazily create a dialog
 * and CallbackManager as a pair, register a callback mapping Facebook's success, cancel and error
 * onto listener.onSuccess, onCancel and onFailure, then show the content. The result comes back
 * through onActivityResult, which must be forwarded from the host activity; it feeds the
 * CallbackManager and then drops both objects so the next share starts afresh.
 */
package com.renlano.global.share.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.renlano.global.base.utils.AppUtils;
import com.renlano.global.base.util.Logger;
import com.renlano.global.base.util.ThreadUtils;
import com.renlano.global.base.exception.AppUninstallException;
import com.renlano.global.share.factory.SharePlatform;

public class FacebookSharePlatform extends SharePlatform {

    private ShareDialog shareDialog;
    private CallbackManager callbackManager;

    private void initExecutor() {
        FacebookSdk.setExecutor(ThreadUtils.getExecutor());
    }

    @Override
    protected void shareImage() {
        initExecutor();
        // Image sharing is only attempted when the package com.facebook.katana is installed;
        // otherwise the listener gets an AppUninstallException and no dialog is built.
        if (!AppUtils.isAppInstalled(context,"com.facebook.katana")) {
            listener.onFailure(new AppUninstallException("Facebook not install"));
            return;
        }

        // Dialog and CallbackManager are created together and cleared together in
        // onActivityResult, so they are both null or both set; a share started again before a
        // result arrives reuses them.
        if(shareDialog == null) {
            shareDialog = new ShareDialog((Activity) context);
            callbackManager = CallbackManager.Factory.create();
        }
        // Registration happens on every call, even when the dialog is reused, so each share
        // attaches a callback bound to the current listener.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>(){

            @Override
            public void onSuccess(Sharer.Result result) {
                Logger.debug("FacebookSharePlatform---分享成功：");
                listener.onSuccess();
            }

            @Override
            public void onCancel() {
                Logger.w2("FacebookSharePlatform---分享取消：");
                listener.onCancel();
            }

            @Override
            public void onError(FacebookException e) {
                Logger.w2("FacebookSharePlatform---分享失败：" + e.getMessage());
                listener.onFailure(e);
            }
        });
        // The image is passed by the URI held in the ShareObj, and the photo content carries just
        // this one photo.
        SharePhoto photo = new SharePhoto.Builder().setImageUrl(shareObj.getImgUri()).build();
        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
        shareDialog.show(content);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            // Clearing both after the result makes the next shareImage or shareText build a new
            // dialog and CallbackManager; if no share was started, callbackManager is null and the
            // result is ignored.
            shareDialog = null;
            callbackManager = null;
        }
    }

    @Override
    protected void shareText() {
        initExecutor();
        // TextUtils.isEmpty is true for null as well as for an empty string, so in either case the
        // method logs and returns before any dialog is created.
        if(TextUtils.isEmpty(shareObj.getWebLink())) {
            Logger.w2("！！！link为null");
            return;
        }
        if(shareDialog == null) {
            shareDialog = new ShareDialog((Activity) context);
            callbackManager = CallbackManager.Factory.create();
        }
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>(){

            @Override
            public void onSuccess(Sharer.Result result) {
                Logger.debug("FacebookSharePlatform---分享成功：" + result.getPostId());
                listener.onSuccess();
            }

            @Override
            public void onCancel() {
                Logger.w2("FacebookSharePlatform---分享取消：");
                listener.onCancel();
            }

            @Override
            public void onError(FacebookException e) {
                Logger.w2("FacebookSharePlatform---分享失败：" + e.getMessage());
                listener.onFailure(e);
            }
        });
        // The link string is parsed into a Uri and set as the content URL; nothing else is
        // attached to the post.
        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(shareObj.getWebLink())).build();
        shareDialog.show(content);
    }

    @Override
    public void release() {
    }
}
