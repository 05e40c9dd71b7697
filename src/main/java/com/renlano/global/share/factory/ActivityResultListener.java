/*
 * Contract through which share platforms receive the results of activities they started.
 */
package com.renlano.global.share.factory;

import android.content.Intent;

/**
 * 分享平台监听activity回调
 */

public interface ActivityResultListener {

    void onActivityResult(int reqCode, int resultCode, Intent resultIntent);
}
