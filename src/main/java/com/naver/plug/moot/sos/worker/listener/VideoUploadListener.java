/*
 * Defines one callback per upload event: progress as a percent, the server's video id on success,
 * or a failure message.
 */
package com.naver.plug.moot.sos.worker.listener;

/**
 * Hears the upload of one video of a post; index is the video's place in the list handed to the
 * upload.
 */
public interface VideoUploadListener {

    void onVideoProgress(int index, int percent);

    void onVideoUploaded(int index, String videoId);

    void onVideoFailed(int index, String message);
}
