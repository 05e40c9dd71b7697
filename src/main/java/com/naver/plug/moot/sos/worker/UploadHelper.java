/*
 * Helpers for video uploads: they measure a video's pixel size and send video files through the
 * SOS library. getVideoSize tries a full-screen thumbnail first and falls back to
 * MediaMetadataRetriever metadata. uploadVideos starts one asynchronous parallel SOS upload per
 * file. Before each upload, SOS is initialized if needed with the app context, an environment
 * chosen from SdkConfig, the cache directory and the app's version name.
 */
package com.naver.plug.moot.sos.worker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.campmobile.core.sos.library.common.Environments;
import com.campmobile.core.sos.library.common.UploadWay;
import com.campmobile.core.sos.library.core.SOS;
import com.campmobile.core.sos.library.export.FileUploadListener;
import com.campmobile.core.sos.library.model.Environment;
import com.campmobile.core.sos.library.task.listener.UploadCancelListener;
import com.campmobile.core.sos.library.task.listener.VideoUploaderWrapper;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.storage.CacheStorage;
import com.naver.plug.cafe.util.storage.CacheStorageType;
import com.naver.plug.moot.sos.worker.listener.VideoUploadListener;

import java.util.ArrayList;

public class UploadHelper {

    private static final Logger LOG = Logger.getLogger("UploadHelper");
    
    public static Point getVideoSize(String absoluteFilePath) {
        Bitmap imThumb = ThumbnailUtils
                .createVideoThumbnail(absoluteFilePath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);

        if (imThumb != null) {
            return new Point(imThumb.getWidth(), imThumb.getHeight());
        }

        // This fallback runs only when no thumbnail could be made.
        final Point size = retrieveVideoSize(absoluteFilePath);

        // The log records that the thumbnail failed but the metadata worked. When both fail,
        // nothing is logged here and null is returned.
        if (size != null) {
            LOG.error("MediaHelper::getVideoSize error thumbnail is null, retriever[%s]", size);
        }

        return size;
    }

    private static Point retrieveVideoSize(String absoluteFilePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(absoluteFilePath);

            String height = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

            // Missing metadata gives a null string, so parseInt throws NumberFormatException. That
            // is caught as a RuntimeException below, and the method returns null.
            int w = Integer.parseInt(width);
            int h = Integer.parseInt(height);

            // A zero or negative dimension counts as failure and leads to null.
            if(w <= 0 || h <= 0) {
                LOG.error("MediaHelper::getVideoSize error negative value");
            } else {
                return new Point(w, h);
            }
        } catch (IllegalArgumentException e) {
            // An unreadable path makes setDataSource throw IllegalArgumentException; other runtime
            // failures fall to the next handler. Both end in null.
            LOG.exception(e, "MediaHelper::getVideoSize error");
        } catch (RuntimeException e) {
            LOG.exception(e, "MediaHelper::getVideoSize error");
        } finally {
            try {
                // release runs on every path, success included, and its own failures are only
                // printed.
                retriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    private static Environment resolveEnvironment() {
        // The release stage wins over the stage check, and anything else falls back to DEV.
        if (SdkConfig.isReleaseStage()) {
            return Environments.RELEASE;
        }

        if (SdkConfig.isStageEnvironment()) {
            return Environments.STAGE;
        }

        return Environments.DEV;
    }

    private static void uploadVideo(String userId, String videoKey, String authToken,
                                    String filePath,
                                    FileUploadListener listener,
                                    UploadCancelListener cancelListener) {
        // If SOS cannot be set up, the upload is skipped and the listener is never called.
        if (!ensureSosInitialized(userId)) return;

        SOS.doAsyncVideoUpload(videoKey, authToken, filePath, UploadWay.PARALLEL, listener, cancelListener);
    }

    static void uploadVideos(String userId, String videoKey, String authToken,
                             ArrayList<String> files,
                             VideoUploadListener listener,
                             UploadCancelListener cancelListener) {

        for (int i = 0; i < files.size(); i++) {
            // Each file gets its own wrapper, which carries its list index i and the shared
            // listener.
            VideoUploaderWrapper wrapper = new VideoUploaderWrapper(i, listener);
            uploadVideo(userId, videoKey, authToken, files.get(i), wrapper, cancelListener);
        }
    }

    private static boolean ensureSosInitialized(String userId) {
        // Setup runs only while SOS is uninitialized. After that, the user id from the first
        // successful setup stays in place, because setServiceUserId is not called again.
        if(!SOS.isInitialized()) {
            try {
                final Context context = SdkConfig.getContext();
                // Without a context nothing is initialized and false is returned, so a later call
                // tries again.
                if (context == null) return false;

                final Environment environment = resolveEnvironment();

                String channel = "bang";

                String versionName = context.getPackageManager()
                                            .getPackageInfo(context.getPackageName(), 0).versionName;

                SOS.initialize(context, environment,
                        CacheStorage.getInstance().getDirectory((CacheStorageType) null),
                        channel, versionName);

            } catch (Exception e) {
                // Any failure, such as the package lookup throwing NameNotFoundException, returns
                // false and leaves the user id unset.
                return false;
            }

            SOS.setServiceUserId(userId);
        }

        return true;
    }

}
