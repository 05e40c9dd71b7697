/*
 * The service advances by ordinal, so reordering these constants changes the run order.
 */
package com.naver.plug.moot.sos.entity;

/**
 * The posting steps in the order the service runs them, plus the two end states.
 */
public enum Step {
    PHOTO_UPLOAD,
    VIDEO_UPLOAD,
    API_CALL,
    DONE,
    CANCEL
}
