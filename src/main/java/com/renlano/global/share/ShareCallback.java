/*
 * Reports a share's outcome: success, error with its cause, or cancellation.
 */
package com.renlano.global.share;

public interface ShareCallback {
    /**分享成功 */
    void onSuccess();
    /**分享失败 */
    void onError(Throwable throwable);
    /**取消分享 */
    void onCancel();
}
