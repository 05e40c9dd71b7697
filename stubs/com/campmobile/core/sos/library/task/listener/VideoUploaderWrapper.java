package com.campmobile.core.sos.library.task.listener;

import com.campmobile.core.sos.library.export.FileUploadListener;
import com.naver.plug.moot.sos.worker.listener.VideoUploadListener;

/**
 * Stand-in for the upload library's (SOS) video upload listener: hands one file's upload, with the file's index in
 * the post, to the plug-in's {@link VideoUploadListener}.
 */
public class VideoUploaderWrapper implements FileUploadListener {
    private final int index;
    private final VideoUploadListener listener;

    public VideoUploaderWrapper(int index, VideoUploadListener listener) {
        this.index = index;
        this.listener = listener;
    }

    @Override
    public void onProgress(int percent) {
        listener.onVideoProgress(index, percent);
    }

    @Override
    public void onSuccess(String videoId) {
        listener.onVideoUploaded(index, videoId);
    }

    @Override
    public void onFailure(String message) {
        listener.onVideoFailed(index, message);
    }
}
