/*
 * A process-wide singleton that holds the config from init and at most one open dialog.
 * showWebViewWithUrl closes the current dialog before making a new one that shares the same
 * config. close only asks the dialog to hide, while release also drops the dialog and the config.
 * init must come before showing, because each dialog takes mConfig as it is at that moment.
 */
package com.renlano.activity;

import android.app.Activity;

import com.renlano.activity.callback.ResultCallBack;
import com.renlano.activity.dialog.ActivityDialog;
import com.renlano.activity.utils.Logger;

/**
 * The web activity SDK: opens event pages in a full-screen web dialog with a nav bar and a JS
 * bridge. The page's image calls are handled here; its other actions go to the host through
 * {@link OnJsActionListener}.
 */
public class ActivitySDK {

    public interface OnJsActionListener {

        /** actionJson is the page's call as sent, with its "funcname"; the answer goes to callBack. */
        void onJsAction(String actionJson, ResultCallBack callBack);
    }

    public interface OnWebCloseListener {

        void onWebClose();
    }

    private static final String TAG = "ActivitySDK";
    private static final ActivitySDK INSTANCE = new ActivitySDK();

    private ActivityConfig mConfig;
    private ActivityDialog mDialog;

    public static ActivitySDK getInstance() {
        return INSTANCE;
    }

    /**
     * config must not be null, because its mDebug is read at once.
     */
    public void init(ActivityConfig config) {
        mConfig = config;
        Logger.setDebug(config.mDebug);
    }

    /** Shows the page in a new web dialog, in place of the one open. */
    public void showWebViewWithUrl(Activity activity, String url) {
        // The old dialog is closed through its handler, and then the reference is replaced.
        if (mDialog != null) {
            mDialog.close();
        }
        mDialog = ActivityDialog.newInstance(url, mConfig);
        // ActivityDialog is a platform DialogFragment, so it needs the activity's platform
        // fragment manager.
        mDialog.show(activity.getFragmentManager(), TAG);
    }

    /**
     * mDialog is kept, so a later release still reaches this dialog.
     */
    public void close() {
        if (mDialog != null) {
            mDialog.close();
        }
    }

    public void release() {
        if (mDialog != null) {
            mDialog.release();
            mDialog = null;
        }
        // After release, showing again without init passes a null config. ActivityDialog checks
        // for that before using the listeners.
        mConfig = null;
    }
}
