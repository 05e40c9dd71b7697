/*
 * Builds the photo upload as a POST to the upload host's /photo/upload, sending the lounge's
 * upload key and the file as the image part. The caller must fetch the key from the lounge API
 * first.
 */
package com.naver.plug.cafe.api.requests;

import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.api.ConnectionResponse;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestBuilder;
import com.naver.plug.moot.api.response.MootResponses;

import java.io.File;

/**
 * Uploads a photo to the upload server with the upload key the lounge API gave; the answer is the photo's URL
 * and size.
 */
public class PhotoUploadRequests {
    /**
     * Sixty seconds, set on the upload request through timeoutMs.
     */
    private static final int UPLOAD_TIMEOUT_MS = 60000;

    private PhotoUploadRequests() {
    }

    public static Request<ConnectionResponse.PhotoUploadResponse> uploadPhoto(
            MootResponses.MootPhotoUploadKeyResponse uploadKey, File file) {
        return new RequestBuilder<ConnectionResponse.PhotoUploadResponse>()
                .method(CafeApi.POST)
                .host(SdkConfig.getInstance().hosts.uploadHost)
                .path("/photo/upload")
                .parameter("key", uploadKey.data.getKey())
                .file("image", file, 0, -1)
                .timeoutMs(UPLOAD_TIMEOUT_MS)
                .responseClass(ConnectionResponse.PhotoUploadResponse.class)
                .toRequest();
    }
}
