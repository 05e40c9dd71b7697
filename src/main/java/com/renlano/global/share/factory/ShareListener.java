/*
 * Callbacks a share reports through: success, failure with a cause, or user cancel.
 */
package com.renlano.global.share.factory;

/**
 * 分享(监听)
 */

public interface ShareListener {

    void onSuccess();

    void onFailure(Exception e);

    void onCancel();
}
