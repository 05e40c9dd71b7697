/*
 * Connects two JS requests, choosing an image and uploading one, to the Android camera or gallery
 * chooser and to an HTTP multipart upload. A choose request, or an upload request with no image
 * path, first needs camera and storage permission and then opens a chooser. Its result comes back
 * through onActivityResult, where request code 10000 compresses the image to a string for
 * resultCallback and 10001 compresses it to a file and uploads it for pendingCallback. An upload
 * request that already has an image path needs only storage permission and is compressed and
 * uploaded at once. The fields request, cameraUri, photoPath and the two callbacks carry state
 * from the start of a request to its later result, and a new request overwrites them. Compression
 * runs on background threads, and answers to JS are posted back to the UI thread.
 */
package com.renlano.activity.image;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.renlano.activity.dialog.ActivityDialog;
import com.renlano.activity.dialog.callback.PermissionCallback;
import com.renlano.activity.http.ImageCallback;
import com.renlano.activity.http.ImageLoader;
import com.renlano.activity.manager.ErrorMessages;
import com.renlano.activity.manager.PermissionManager;
import com.renlano.activity.manager.ResourceManager;
import com.renlano.activity.models.ClientDataProvider;
import com.renlano.activity.models.JsRequest;
import com.renlano.activity.utils.ImageFileUtils;
import com.renlano.activity.utils.Logger;
import com.renlano.activity.utils.NetworkUtils;
import com.renlano.activity.utils.ParamParser;
import com.renlano.activity.utils.SignUtils;
import com.renlano.activity.utils.UriUtils;
import com.renlano.jsbridge.JsCallback;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the state of the request in progress between the permission prompt, the chooser activity
 * and the asynchronous upload.
 */
final class ImagePickUploadHandler extends BridgeHandler {
    /**
     * Set only by chooseImage and answered only by uploadAndNotify; nothing in this class clears
     * it.
     */
    private JsCallback resultCallback;//chooseImg 返回给JS的结果callback
    /**
     * Set by startPicker to the camera output location, then replaced in onActivityResult by the
     * returned data URI when there is one; both compression paths read the image from here.
     */
    private Uri cameraUri;
    /**
     * Static, so every instance shares it; only the pre-N camera path assigns it, and it serves as
     * a fallback path and is deleted by deleteTempFiles.
     */
    private static String photoPath; //图片拍摄时的返回的imgPath
    private ActivityDialog activityDialog;
    /**
     * Read for width, height, quality and the upload parameters, and set back to null by
     * onUploadFinished.
     */
    private JsRequest request; //保存一次请求的request
    /**
     * Callback for the upload flow, cleared by onUploadFinished once the upload has been answered.
     */
    private JsCallback pendingCallback; //用于存储当前需要回调给JS的callback

    ImagePickUploadHandler(ActivityDialog activityDialog) {
        this.activityDialog = activityDialog;
    }

    /**
     * Once release has cleared the dialog the runnable is dropped, so answers posted after release
     * never run.
     */
    private void postToUiThread(Runnable runnable) {
        if (activityDialog != null) {
            activityDialog.getActivity().runOnUiThread(runnable);
        }
    }

    /**
     * Returns an empty string when the lookup throws, so titles and messages come out empty rather
     * than failing.
     */
    private String resolveString(String key) {
        String value = "";
        try {
            value = ResourceManager.getString(activityDialog.getActivity().getApplicationContext(), key);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.toString());
        }
        return value;
    }

    /**
     * An empty img means failure: code -1, the failure text, and errorMsg in result.img; otherwise
     * code 0 and the image. For example img "" with errorMsg "java.io.IOException" gives code -1
     * and img "java.io.IOException".
     */
    private JSONObject buildResponse(String img, String errorMsg) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", TextUtils.isEmpty(img) ? -1 : 0);
            json.put("message", resolveString(TextUtils.isEmpty(img) ? "wp_act_img_js_failed" : "wp_act_img_js_success"));
            JSONObject result = new JSONObject();
            result.put("img", TextUtils.isEmpty(img) ? errorMsg : img);
            json.putOpt("result", result);
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return json;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i("onActivityResult resultCode = " + resultCode + ", requestCode = " + requestCode +
                ", data = " + (data == null ? "null" : data.getDataString()));
        //对应的处理图片选择
        String imgPath = "";
        // When data carries no URI, cameraUri keeps the value startPicker gave it, which is the
        // camera output location.
        if (data != null && !TextUtils.isEmpty(data.getDataString())) {
            if (activityDialog != null) {
                imgPath = UriUtils.getPath(activityDialog.getActivity(), Uri.parse(data.getDataString()));
                cameraUri = Uri.parse(data.getDataString());
            }
        }
        Logger.v("onActivityResult imgPath = " + imgPath);
        Logger.v("onActivityResult uri = " + cameraUri);
        // 处理Android 10中取到的imgPath为空的情景，通过uri再取一次
        if (TextUtils.isEmpty(imgPath) && ImageFileUtils.isAndroidQ() && cameraUri != null) {
            imgPath = UriUtils.getPath(activityDialog.getActivity(), cameraUri);
            Logger.v("onActivityResult AndroidQ imgPath = " + imgPath);
        }
        // 处理选择图片(chooseImage)的回调
        if (requestCode == 10000) {
            // A result other than RESULT_OK is passed as hasImages false, so the waiting callback
            // still gets an answer.
            uploadAndNotify(imgPath, resultCode == Activity.RESULT_OK);
        } else if (requestCode == 10001) { // 处理上传图片(processUploadRequest)的回调
            uploadImage(imgPath, resultCode == Activity.RESULT_OK);
        }
    }

    @Override
    public void release() {
        // After this, postToUiThread drops its work and most paths log and return instead of
        // answering.
        if (activityDialog != null) {
            if (activityDialog.isDialogShowing()) {
                activityDialog.dismiss();
            }
            activityDialog = null;
        }
    }

    @Override
    public void onHide() {
        //关闭弹窗
        if (activityDialog != null) {
            activityDialog.hideDialog();
        }
    }

    /**
     * Each call builds its own single-thread executor, so background jobs from separate calls can
     * run at the same time.
     */
    private void runInBackground(Runnable runnable) {
        Executors.newSingleThreadExecutor().execute(runnable);
    }

    /**
     * Deletes the given compressed file and the camera file at photoPath. Results are only logged,
     * and photoPath keeps its value.
     */
    private void deleteTempFiles(File albumTemp) {
        if (albumTemp != null) {
            Logger.i("delete = " + albumTemp.delete());
        }
        if (!TextUtils.isEmpty(photoPath)) {
            Logger.i("delete = " + new File(photoPath).delete());
        }
    }

    /**
     * An empty image path is rejected only when funcname is "uploadImg". For example, with a valid
     * url, fileName "file" and imagePath "", funcname "uploadImg" gets message -2, while any other
     * funcname opens the picker.
     */
    private void processUploadRequest(JsRequest request, JsCallback callback) {
        // 仅当url、filename有效，并且图片路径不为空或funcname不是uploadImg时，才进行上传
        if (!NetworkUtils.isValidUrl(request.getUrl())
                || TextUtils.isEmpty(request.getFileName())
                || (TextUtils.isEmpty(request.getImagePath())
                && ("uploadImg".equals(request.getFuncname())))) {
            callback.onCallback(ErrorMessages.getInstance().getMessage(-2));
            return;
        }
        // Returns without answering the callback.
        if (activityDialog == null) {
            Logger.e("activity dialog is null, can't create temp picture");
            return;
        }
        // Stored before the permission prompt so that the later onActivityResult, uploadImage and
        // uploadFile chain can find them.
        this.pendingCallback = callback;
        this.request = request;
        if (TextUtils.isEmpty(request.getImagePath())) {
            // 图片路径为空时，打开相机或相册后再上传
            PermissionManager.getInstance().requestCameraPermission(activityDialog, new PermissionCallback() {
                @Override
                public void onResult(List<String> success, List<String> refuse, List<String> ifRequest) {
                    // 判断用户是否点击了“允许”
                    if (success.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                            success.contains(Manifest.permission.CAMERA)) {
                        startPicker(10001);
                    } else {
                        postCallback(callback, ErrorMessages.getInstance().getMessage(-6));
                    }
                }
            });
        } else {
            //压缩后直接上传
            PermissionManager.getInstance().requestStoragePermission(activityDialog, new PermissionCallback() {
                @Override
                public void onResult(List<String> success, List<String> refuse, List<String> ifRequest) {
                    // 判断用户是否点击了“允许”
                    if (success.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        File image = null;
                        // Missing or non-numeric values become -1 through parseIntOrDefault.
                        int width = parseIntOrDefault(request.getWidth());
                        int height = parseIntOrDefault(request.getHeight());
                        int quality = parseIntOrDefault(request.getQuality());
                        try {
                            image = ImageFileUtils.compressImageFile(
                                    activityDialog.getActivity(), request.getImagePath(), width, height, quality);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.e(e.toString());
                            postCallback(callback, e.toString());
                        }
                        Logger.e("image = " + (image == null ? "null" : image.getAbsolutePath()));
                        if (image != null) {
                            uploadFile(image);
                        } else {
                            postCallback(callback, "image is null");
                        }
                    } else {
                        postCallback(callback, ErrorMessages.getInstance().getMessage(-6));
                    }
                }
            });
        }
    }

    /**
     * Returns -1 when parsing throws: "800" gives 800, while "abc", "" and null give -1.
     */
    private int parseIntOrDefault(String value) {
        int result = -1;
        try {
            result = Integer.parseInt(value);
        } catch (Exception e) {
            Logger.e(e.toString());
        }
        return result;
    }

    @Override
    public void onChooseImage(Context context, JsRequest request, final JsCallback callback) {
        Logger.v("mActivityDialog " + (activityDialog == null ? "= null" : "!= null"));
        // Goes straight to chooseImage, which does none of the URL or file name checks that
        // processUploadRequest does.
        chooseImage(request, callback);
    }

    @Override
    public void onUploadImage(Context context, JsRequest request, JsCallback callback) {
        Logger.v("mActivityDialog " + (activityDialog == null ? "= null" : "!= null"));
        processUploadRequest(request, callback);
    }

    private void chooseImage(JsRequest request, final JsCallback callback) {
        // Overwrites the request of any upload in progress, because both flows share this field.
        this.request = request;
        this.resultCallback = callback;
        //检测相机权限控制
        PermissionManager.getInstance().requestCameraPermission(activityDialog, new PermissionCallback() {
            @Override
            public void onResult(List<String> success, List<String> refuse, List<String> ifRequest) {
                // 判断用户是否点击了“允许”
                if (success.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                        success.contains(Manifest.permission.CAMERA)) {
                    startPicker(10000);
                } else {
                    // A denial is answered directly on the thread that reports the permission
                    // result, not posted like the upload denials.
                    callback.onCallback(ErrorMessages.getInstance().getMessage(-6));
                }
            }
        });
    }

    /**
     * 启动相机及相册的功能
     */
    private void startPicker(int requestCode) {
        // Returns without answering the callback that is waiting.
        if (activityDialog == null) {
            Logger.e("activityDialog is null!!!");
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //拍照intent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraUri = insertImageUri(activityDialog.getActivity().getApplicationContext());
            Logger.v("activitysdk_log_wpsdk", "mCameraPhotoPath uri= " + cameraUri);
            if (cameraUri != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                // A failed insert leaves the chooser with the gallery only.
                takePictureIntent = null;
            }
        } else {
            File photoFile = ImageFileUtils.createImageFile(activityDialog.getActivity().getApplicationContext());
            takePictureIntent.putExtra("PhotoPath", photoPath);
            if (photoFile != null) {
                photoPath = photoFile.getAbsolutePath();
                Logger.v("activitysdk_log_wpsdk", "mCameraPhotoPath = " + photoPath);
                cameraUri = Uri.fromFile(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            } else {
                takePictureIntent = null;
            }
        }
        Logger.d("takePictureIntent " + (takePictureIntent == null ? "= null" : "!= null"));
        //文件取用intent
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        //定义Intent数组，放入上面的Intent对象
        Intent[] intentArray = takePictureIntent != null ? new Intent[]{takePictureIntent} : new Intent[]{};
        //显示图库的Intent
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, resolveString("wp_act_img_select"));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        if (activityDialog != null) {
            activityDialog.startActivityForResult(chooserIntent, requestCode);
        }
    }

    /**
     * Inserts a JPEG row named "JPEG_" plus the current milliseconds, on the external volume when
     * it is mounted and on the internal volume otherwise. insert can return null, which
     * startPicker handles.
     */
    private Uri insertImageUri(Context context) {
        String state = Environment.getExternalStorageState();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "JPEG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            return context.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);
        }
    }

    private void uploadImage(final String imgPath, boolean hasImages) {
        Logger.i("activitysdk_log_wpsdk", "begin uploadImg path = " + photoPath);
        // A cancelled pick goes through onUploadFinished, so the caller gets message -5 and the
        // upload state is cleared.
        if (!hasImages) {
            onUploadFinished(ErrorMessages.getInstance().getMessage(-5), null);
            return;
        }
        final String localPath = TextUtils.isEmpty(imgPath) ? photoPath : imgPath;
        Logger.i("path = " + localPath);
        runInBackground(new Runnable() {
            @Override
            public void run() {
                Logger.i("activitysdk_log_wpsdk", "begin compress path = " + localPath);
                // Read on the background thread; an absent request gives -1 for each dimension and
                // for quality.
                int width = request == null ? -1 : parseIntOrDefault(request.getWidth());
                int height = request == null ? -1 : parseIntOrDefault(request.getHeight());
                int quality = request == null ? -1 : parseIntOrDefault(request.getQuality());
                // Returns without answering pendingCallback.
                if (activityDialog == null) {
                    Logger.e("activity dialog is null, " +
                            "can't create temp picture");
                    return;
                }
                // 压缩原始图片
                final File file = ImageFileUtils.compressUriToFile(
                        activityDialog.getActivity(), cameraUri, width, height, quality);
                Logger.v("compressImgPath: "+ (file == null ? "null" : file.getAbsolutePath()));
                Logger.i("activitysdk_log_wpsdk", "end compress path = " + localPath);
                // Goes back to the UI thread before uploadFile. A null file posts "img is null"
                // but leaves request and pendingCallback set.
                postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (file != null) {
                            uploadFile(file);
                        } else {
                            if (pendingCallback != null)
                                postCallback(pendingCallback, "img is null");
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the choose result off the UI thread and delivers it through resultCallback on the UI
     * thread.
     */
    private void uploadAndNotify(final String imgPath, final boolean hasImages) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                final String result =
                        buildUploadResult(imgPath, hasImages);
                postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCallback != null) {
                            resultCallback.onCallback(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns message -5 when the dialog is gone or the pick was cancelled, and the buildResponse
     * JSON otherwise. Compression reads cameraUri; imgPath only decides whether the camera temp
     * file is deleted.
     */
    private String buildUploadResult(String imgPath, boolean hasImages) {
        if (activityDialog == null) {
            Logger.e("activity dialog is null, " +
                    "can't create temp picture");
            return ErrorMessages.getInstance().getMessage(-5);
        }
        String result;
        if (hasImages) {
            String img = "";
            String errorMsg = "";
            if (TextUtils.isEmpty(imgPath)) {
                // A camera capture whose data had no URI falls back to photoPath, so the deletion
                // below still happens.
                imgPath = photoPath;
            }
            final int width = request == null ? -1 : parseIntOrDefault(request.getWidth());
            final int height = request == null ? -1 : parseIntOrDefault(request.getHeight());
            final int quality = request == null ? -1 : parseIntOrDefault(request.getQuality());
            // 压缩原始图片
            try {
                img = ImageFileUtils.compressUriToString(activityDialog.getActivity(), cameraUri, width, height, quality);
                Logger.e("img = " + img);
            } catch (Exception e) {
                Logger.e(e.toString());
                errorMsg = e.toString();
            }
            JSONObject json = buildResponse(img, errorMsg);
            result = json.toString();
        } else {
            result = ErrorMessages.getInstance().getMessage(-5);
        }
        // Runs after compression, so the string was built before the camera file is removed.
        // deleteTempFiles(null) deletes only the photoPath file.
        if (!TextUtils.isEmpty(imgPath)) {
            deleteTempFiles(null);
        }
        Logger.v("result = " + result);
        return result;
    }

    /**
     * Checks the network first (message -3), then the path, request, URL and file name (message
     * -2), then builds a signed multipart POST. Both outcomes end in onUploadFinished, which
     * deletes the file and clears the request state.
     */
    private void uploadFile(File albumTempFile) {
        String errorMsg;
        String path = albumTempFile == null ? "" : albumTempFile.getAbsolutePath();
        Logger.i("path = " + path);
        if (!NetworkUtils.isNetworkAvailable(activityDialog.getActivity())) {
            if (pendingCallback != null) {
                errorMsg = ErrorMessages.getInstance().getMessage(-3);
                postCallback(pendingCallback, errorMsg);
            }
            return;
        }
        // With no compressed file, the camera capture path is uploaded instead.
        if (TextUtils.isEmpty(path)) {
            path = photoPath;
        }
        Logger.v("path = " + path);
        if (TextUtils.isEmpty(path) || request == null
                || !NetworkUtils.isValidUrl(request.getUrl())
                || TextUtils.isEmpty(request.getFileName())) {
            if (pendingCallback != null) {
                errorMsg = ErrorMessages.getInstance().getMessage(-2);
                pendingCallback.onCallback(errorMsg);
            }
            return;
        }
        Logger.i("activitysdk_log_wpsdk", "begin requestImageNet path = " + path);
        String sign = "";
        HashMap<String, String> params =
                ParamParser.parseToMap(request.getParams());
        String key = "";
        // The signing key is looked up in the config's mSignatureInfo under the request's
        // signature name.
        if (activityDialog != null && activityDialog.getConfig() != null) {
            key = activityDialog.getConfig().mSignatureInfo.get(request.getSignatureName());
        }
        Logger.v("key = " + (TextUtils.isEmpty(key) ? "empty" : "***"));
        // With a key, appId is added when the params lack it and "t" is set to the current
        // milliseconds before signing. For example, params {a=1} become {a=1, appId=..., t=...},
        // and all of them are signed.
        if (!TextUtils.isEmpty(key)) {
            if (!params.containsKey("appId")) {
                params.put("appId", request.getAppId());
            }
            params.put("t", String.valueOf(System.currentTimeMillis()));
            sign = SignUtils.sign(params, key);
        }
        final File file = albumTempFile;
        ImageLoader builder = new ImageLoader(request.getUrl(), ImageLoader.HttpMethod.POST);
        // The request params are added to the body only when a signature was made.
        if (!TextUtils.isEmpty(sign) && params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addParam(entry.getKey(), entry.getValue());
            }
            builder.addParam("sign", sign);
        }
        // The file part is named after the request's file name.
        builder.addFile(request.getFileName(), path);
        if (activityDialog != null && activityDialog.getConfig() != null &&
                activityDialog.getConfig().mHeaderInfo != null && activityDialog.getConfig().
                mHeaderInfo.size() > 0) {
            for (Map.Entry<String, String> entry :
                    activityDialog.getConfig().mHeaderInfo.entrySet()) {
                builder.addHeader(entry.getKey(),
                        entry.getValue());
            }
        }
        // 需要附带客户端信息头
        if ("1".equals(request.getClientDataFlag())) {
            String channelId = null, mediaId = null;
            if (activityDialog != null && activityDialog.getConfig() != null) {
                channelId = activityDialog.getConfig().mChannelId;
                mediaId = activityDialog.getConfig().mMediaId;
            }
            String header = null;
            if(activityDialog != null) {
                header = ClientDataProvider.getInstance().buildClientData(
                        activityDialog.getActivity().getApplicationContext(), channelId, mediaId).toString();
                Logger.v("activitysdk_log_wpsdk", "Header=" + header);
                builder.addHeader("X-Client-Data",header);
            }

        }
        // onUploadFinished answers through postCallback, so JS is answered on the UI thread.
        builder.execute(new ImageCallback<String>() {
            @Override
            public void onSuccess(String body) {
                Logger.i("activitysdk_log_wpsdk", "end uploadImg success! path = " + body);
                onUploadFinished(body, file);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A failure reaches JS as message -3 rather than the throwable's text.
                String errorMsg = ErrorMessages.getInstance().getMessage(-3);
                Logger.i("activitysdk_log_wpsdk", "end uploadImg error! throwable = " + throwable.toString());
                onUploadFinished(errorMsg, file);
            }
        });
    }

    /**
     * Answers the pending callback, deletes the compressed file and the camera photo, then clears
     * request and pendingCallback, so a later result finds no callback to answer.
     */
    private void onUploadFinished(String result, File file) {
        Logger.d("mUploadCallback " + (pendingCallback == null ? "= null" : "!= null"));
        if (pendingCallback != null) {
            postCallback(pendingCallback, result);
        }
        Logger.e(result);
        deleteTempFiles(file);
        request = null;
        pendingCallback = null;
    }

    /**
     * The callback is captured when this runs, so clearing pendingCallback afterwards does not
     * stop this answer.
     */
    private void postCallback(final JsCallback callback, final String result) {
        postToUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onCallback(result);
            }
        });
    }

}
