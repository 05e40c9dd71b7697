package com.campmobile.core.sos.library.common;

/**
 * Stand-in for the upload library's (SOS) upload ways: PARALLEL sends a file's parts at the same time.
 */
public enum UploadWay {
    PARALLEL
}
