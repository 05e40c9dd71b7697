/*
 * Shares text or an image to WeChat through its open SDK. Each share creates and registers an
 * IWXAPI using the wechat_app_id string resource, and fails with AppUninstallException when WeChat
 * is absent. It subscribes through RxBus for BaseResp replies, which become listener callbacks. An
 * image is decoded and compressed into a thumbnail on an IO thread, then sent from the main thread
 * with the decoded bitmap as the full image. release unregisters the app and the RxBus
 * subscription under the same tag.
 */
package com.renlano.global.share.wechat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.util.BitmapUtils;
import com.renlano.global.base.util.DialogUtils;
import com.renlano.global.base.util.Logger;
import com.renlano.global.base.exception.AppUninstallException;
import com.renlano.global.base.rxbus.RxBus;
import com.renlano.global.base.ui.view.LoadingDialog;
import com.renlano.global.share.factory.SharePlatform;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;

/**
 * WeChat分享
 */
public class WeChatSharePlatform extends SharePlatform {

    /**
     * Decoded image shared between the IO-thread decode and the main-thread send; it is recycled
     * after the request is sent.
     */
    private Bitmap bitmap;
    /**
     * Compressed thumbnail bytes, at most 32768 bytes once compressBitmap returns.
     */
    private byte[] imageBytes;
    private IWXAPI api;
    /**
     * Shown when the image subscription starts and dismissed on completion or error.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void release() {
        api.unregisterApp();
        RxBus.getInstance().unRegister(this.toString());
    }

    /**
     * The type prefix followed by the millisecond clock, such as "image" plus digits; a null type
     * gives the bare number.
     */
    private String makeTransactionId(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void prepareImage(Context context, Bitmap bitmap, boolean recycleBitmap) {
        imageBytes = compressBitmap(bitmap, recycleBitmap);
    }

    /**
     * 压缩bitmap
     *
     * @param bitmap The bitmap
     * @param recycleBitmap 回收未压缩的bitmap
     * @return 压缩后的byte[]
     */
    private byte[] compressBitmap(Bitmap bitmap, boolean recycleBitmap) {
        // Tries smaller and smaller encodings until one fits 32 * 1024 = 32768 bytes: lossless
        // PNG, then JPEG at 100, then JPEG at 50, then JPEG at 50 of shrinking copies.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        //bitmap size max 32 KB
        Logger.w2("-VXSharePlatform-bitmap size = " + baos.toByteArray().length);
        boolean flagPNG = baos.toByteArray().length > 32 * 1024;
        boolean flagJPEG = false;
        // Each later step runs only while the previous output is still over the limit, and reset
        // discards that output before re-encoding.
        if (flagPNG) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            flagJPEG = (baos.toByteArray().length > 32 * 1024);
            if (flagJPEG) {
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                flagJPEG = (baos.toByteArray().length > 32 * 1024);
            }
        }
        // Both flags true means JPEG at quality 50 is still too big, so the buffer holds that
        // oversized output and the loop runs at least once.
        if (flagPNG && flagJPEG) {
            float i = 2;
            while (baos.toByteArray().length > 32 * 1024) {
                baos.reset();
                // The divisor i grows by one each pass. A 1920 x 1080 bitmap is tried at 960 x
                // 540, then 640 x 360, then 480 x 270, until the output fits.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / i), (int) (bitmap.getHeight() / i), true);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                i++;
                // Each scaled copy is freed right after encoding, while the source bitmap stays
                // intact for the next pass.
                scaledBitmap.recycle();
                Logger.w2("-VXSharePlatform-length = " + baos.toByteArray().length);
            }
        }

        // With recycleBitmap false the caller keeps the bitmap, because it is still needed for the full
        // image object.
        if (recycleBitmap) {
            bitmap.recycle();
        }
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void sendImageRequest() {
        Logger.w2("-VXSharePlatform- result = " + imageBytes.length + " type = " + shareObj.getShareScene());

        // The full bitmap becomes the message's image and the compressed bytes only its thumbnail.
        WXImageObject imageObject = new WXImageObject(bitmap);

        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = imageObject;
        mediaMessage.thumbData = imageBytes;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeTransactionId("image");
        req.message = mediaMessage;
        req.scene = shareObj.getShareScene();

        api.sendReq(req);
        // The bitmap is freed only after sendReq has been given the request built from it.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }

    }

    private void registerResponseListener() {
        // Subscribes under this.toString(), the same tag release uses to unregister.
        RxBus.getInstance().doSubscribe(this.toString(), BaseResp.class, new Consumer<BaseResp>() {
            @Override
            public void accept(BaseResp resp) throws Exception {
                Logger.d2("-VXSharePlatform-errCode : " + resp.errCode + " errStr : " + resp.errStr);
                // Only replies to a send-message command are handled. OK means success and user
                // cancel means cancel; any other code becomes a failure carrying errCode and
                // errStr.
                if (ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX == resp.getType()){
                    if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                        listener.onSuccess();
                    } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                        listener.onCancel();
                    } else {
                        listener.onFailure(new Exception("errCode : " + resp.errCode + " errStr : " + resp.errStr));
                    }
                }

            }
        });
    }

    @Override
    protected void shareImage() {
        // The app id comes from the wechat_app_id string resource for both creation and
        // registration.
        api = WXAPIFactory.createWXAPI(context, ResourceUtil.getString(context, "wechat_app_id"));
        api.registerApp(ResourceUtil.getString(context,"wechat_app_id"));
        if (!api.isWXAppInstalled()) {
            listener.onFailure(new AppUninstallException("WeChat not install"));
            return;
        }
        // The reply listener is registered only after the install check, so a missing WeChat
        // leaves nothing subscribed.
        registerResponseListener();
        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                // Runs on an IO thread. It passes 1920 and 1080 to decodeUri, then builds the
                // thumbnail without recycling, because sendImageRequest still needs the bitmap.
                bitmap = BitmapUtils.decodeUri(context, shareObj.getImgUri(), 1920, 1080);
                prepareImage(context, bitmap, false);
                emitter.onNext(bitmap);
                emitter.onComplete();
            }

        })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Bitmap>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // onSubscribe runs on the subscribing thread before the IO work starts.
                        loadingDialog = DialogUtils.showLoadingDialog(context);
                    }

                    @Override
                    public void onNext(Bitmap value) {
                        // Delivered on the main thread, where the request is sent.
                        if (value != null) {
                            sendImageRequest();
                        } else {
                            listener.onFailure(new IllegalArgumentException("error : Uri decoded get a null bitmap"));
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors from decoding or compression arrive here; the dialog is closed
                        // and the message is wrapped in a plain Exception.
                        DialogUtils.dismissLoadingDialog(loadingDialog);
                        listener.onFailure(new Exception(e.getMessage()));
                    }

                    @Override
                    public void onComplete() {
                        DialogUtils.dismissLoadingDialog(loadingDialog);
                    }

                });

    }


    /**
     * WeChat replies come through RxBus rather than activity results, so nothing is done here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {

    }

    @Override
    protected void shareText() {
        api = WXAPIFactory.createWXAPI(context, ResourceUtil.getString(context, "wechat_app_id"));
        api.registerApp(ResourceUtil.getString(context,"wechat_app_id"));
        if (!api.isWXAppInstalled()) {
            listener.onFailure(new AppUninstallException("WeChat not install"));
            return;
        }
        registerResponseListener();
        // The link serves as both the text object's content and the message description.
        WXTextObject textObject = new WXTextObject();
        textObject.text = shareObj.getWebLink();

        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = textObject;
        message.description = shareObj.getWebLink();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeTransactionId("message");
        req.message = message;
        req.scene = shareObj.getShareScene();
        api.sendReq(req);
    }
}
