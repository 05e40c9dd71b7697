/*
 * Runs a share requested by JS in one of two modes. handleAction maps the JsShareParam platform
 * type to a platform and scene. It then either shares the web link directly, or, for an image
 * message, downloads the image, saves it to the external cache and shares it through a
 * FileProvider URI. Both paths end in shareWithPlatform, whose callback answers JS with 0, -1 or
 * -2. A validation, download or save error answers -1 without sharing.
 */
package com.renlano.global.core.moudle.jsaction;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.google.gson.reflect.TypeToken;
import com.renlano.activity.callback.ResultCallBack;
import com.renlano.global.base.util.FileUtils;
import com.renlano.global.base.util.Logger;
import com.renlano.global.core.GlobalSDKUIPlatform;
import com.renlano.global.core.IGlobalSdkAPICallback;
import com.renlano.global.core.bean.js_bean.JsActionBean;
import com.renlano.global.core.bean.js_bean.JsShareParam;
import com.renlano.global.core.moudle.pay.ActivitySdkManager;
import com.renlano.global.core.net.ApiClient;
import com.renlano.global.share.factory.ShareObj;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

public class ShareActionProcessor extends BaseActionProcessor<JsShareParam> {

    @Override
    protected String getTag() {
        return "-ShareActionProcessor-";
    }

    @Override
    protected void handleAction(Context mContext, JsShareParam jsShareParam, ResultCallBack callBack) {


        String weblink = jsShareParam.getWebPageURL();

        // These defaults apply when platformType is none of 0 to 4: platform 3, scene 0.
        int shareType = 0,//0 链接分享，2 图片分享
                shareScene = 0,
                sharePlatform = 3;

        // Types 0 and 1 both use platform 12 and differ only in scene: 1 for type 0 and 0 for type
        // 1. Types 2, 3 and 4 keep scene 0.
        if (jsShareParam.getPlatformType() == 0) {

            sharePlatform = 12;
            shareScene = 1;
        } else if (jsShareParam.getPlatformType() == 1) {

            sharePlatform = 12;
            shareScene = 0;
        } else if (jsShareParam.getPlatformType() == 2) {

            sharePlatform = 1;
        } else if (jsShareParam.getPlatformType() == 3) {

            sharePlatform = 16;
        } else if (jsShareParam.getPlatformType() == 4) {

            sharePlatform = 9;
        }

        // Only messageType 1 selects an image share; any other value falls through to a link
        // share.
        if (jsShareParam.getMessageType() == 1) {
            shareType = 2;
        }

        // The image path returns here in every case, so the link check below applies only to link
        // shares. On the image path the answer is sent later, from the download chain.
        if (shareType == 2) {

            if (TextUtils.isEmpty(jsShareParam.getImageURL())) {

                Logger.w2(getTag() + "share image, but imageURL is empty");
                callBack.onResult(ActivitySdkManager.createJsResultJson(-1, "failure"));
            } else {
                downloadAndShare(mContext, sharePlatform, jsShareParam.getImageURL(), shareScene, callBack);
            }

            return;
        }

        // A link share without a URL fails before any ShareObj is built.
        if (TextUtils.isEmpty(weblink)) {

            Logger.w2(getTag() + "share link, but link is empty");
            callBack.onResult(ActivitySdkManager.createJsResultJson(-1, "failure"));
            return;
        }

        ShareObj shareObj = new ShareObj.Builder()
                .setSharePlatform(sharePlatform)
                .setShareType(shareType)
                .setWebLink(weblink)
                .setShareScene(shareScene)
                .build();

        shareWithPlatform(mContext, shareObj, callBack);
    }

    @Override
    protected Type getBeanType() {

        return new TypeToken<JsActionBean<JsShareParam>>(){
        }.getType();
    }

    private void downloadAndShare(Context mContext, int sharePlatform, String imageUrl, int shareScene, ResultCallBack callBack) {

        // The file name is fixed, so each image share overwrites the image saved by the one
        // before.
        File saveImageFile = new File(mContext.getExternalCacheDir(), "shareImage.jpg");

        // The body is saved on an IO thread, and the Boolean result is handled on the main thread,
        // where sharing starts.
        ApiClient.download(mContext, imageUrl)
                .observeOn(Schedulers.io())                                             //切换到IO线程保存图片
                .map(body -> saveImage(saveImageFile, body))                       //调用map函数对上面返回的结果进行转换
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>(){                                                     //切换到主线程 处理请求结果

                    void handleSaveResult(Boolean result) {

                        // A null or false result both mean the save did not succeed, and both end
                        // in failure.
                        if(result != null && result) {

                            // The authority is the package name plus a fixed suffix. It must match
                            // a FileProvider declared by the app, or getUriForFile throws.
                            Uri imageUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".globalSDK.fileProvider", saveImageFile);
                            shareImageUri(mContext, sharePlatform, imageUri, shareScene, callBack);
                        } else {

                            Logger.w2(getTag() + "unknown error on save image");
                            callBack.onResult(ActivitySdkManager.createJsResultJson(-1, "failure"));
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean value) {

                        handleSaveResult(value);
                    }

                    // An exception from the download or from saveImage inside map lands here, so
                    // JS gets one failure answer whatever failed.
                    @Override
                    public void onError(Throwable e) {

                        Logger.w2(getTag() + "unknown error on save image");
                        callBack.onResult(ActivitySdkManager.createJsResultJson(-1, "failure"));                //对错误进行统一处理
                    }

                    @Override
                    public void onComplete() {
                        /*
                         * 不做处理
                         */
                    }
                });
    }

    /**
     * Streams the response body into the file. The Boolean from FileUtils.writeToFile becomes the
     * value emitted to the observer.
     */
    private static Boolean saveImage(File saveImageFile, ResponseBody responseBody) throws Exception {

        InputStream inputStream = responseBody.byteStream();
        return FileUtils.writeToFile(saveImageFile, inputStream, false);

    }

    private void shareImageUri(Context mContext, int sharePlatform, Uri imageUri, int shareScene,ResultCallBack callBack) {

        // Share type 2 is fixed here because this path serves only image shares.
        ShareObj shareObj = new ShareObj
                .Builder()
                .setSharePlatform(sharePlatform)
                .setShareType(2)
                .setImgUri(imageUri)
                .setShareScene(shareScene)
                .build();

        shareWithPlatform(mContext, shareObj, callBack);
    }

    private void shareWithPlatform(Context mContext, ShareObj shareObj, ResultCallBack callBack) {

        // The one place where share outcomes become JS results; both the link and the image paths
        // use it.
        GlobalSDKUIPlatform.getInstance().shareOtherPlatforms(mContext, shareObj, new IGlobalSdkAPICallback.IShareCallback() {

            @Override
            public void onShareCancel() {
                callBack.onResult(ActivitySdkManager.createJsResultJson(-2, "cancel"));
            }

            @Override
            public void onShareFail() {
                callBack.onResult(ActivitySdkManager.createJsResultJson(-1, "failure"));
            }

            @Override
            public void onShareSuccess() {
                callBack.onResult(ActivitySdkManager.createJsResultJson(0, "success"));
            }
        });
    }
}
