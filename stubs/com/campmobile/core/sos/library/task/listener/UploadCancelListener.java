package com.campmobile.core.sos.library.task.listener;

/**
 * Stand-in for the upload library's (SOS) cancel check: asked before each part; once it says canceled the upload
 * stops and its listener hears nothing more.
 */
public interface UploadCancelListener {
    boolean isCanceled();
}
