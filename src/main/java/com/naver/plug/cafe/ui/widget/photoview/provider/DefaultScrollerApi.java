/*
 * Sends each message to the Android log at debug level under the given tag.
 */
package com.naver.plug.cafe.ui.widget.photoview.provider;

import android.util.Log;

public class DefaultScrollerApi implements ScrollerApi {

    @Override
    public void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
