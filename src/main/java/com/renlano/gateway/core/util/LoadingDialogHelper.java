/*
 * Pairs show and dismiss around a LoadingDialog2. show returns the dialog or null, and dismiss
 * accepts either result directly.
 */
package com.renlano.gateway.core.util;

import android.app.Activity;

import com.renlano.gateway.core.view.LoadingDialog2;

/**
 * Shows and dismisses the loading dialog of the purchase screens.
 */
public class LoadingDialogHelper {

    public static LoadingDialog2 show(Activity activity) {
        // A null or finishing activity gets no dialog, and the caller gets null.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        LoadingDialog2 dialog = new LoadingDialog2(activity);
        // Not cancelable, so the user cannot back out of the wait; only dismiss closes it.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Accepts null and a dialog that is not showing, so a screen that never showed one may call it.
     */
    public static void dismiss(LoadingDialog2 dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
