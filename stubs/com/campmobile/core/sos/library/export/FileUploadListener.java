package com.campmobile.core.sos.library.export;

/**
 * Stand-in for the upload library's (SOS) listener of one file's upload, heard on the main thread.
 */
public interface FileUploadListener {

    void onProgress(int percent);

    /** The file arrived whole; videoId names it on the upload server. */
    void onSuccess(String videoId);

    void onFailure(String message);
}
