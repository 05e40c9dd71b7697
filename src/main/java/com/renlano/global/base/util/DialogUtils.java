/*
 * Creates a non-cancelable LoadingDialog and returns it for the caller to hold and later pass to
 * dismiss; the other show and dismiss names route to these same two methods.
 */
package com.renlano.global.base.util;

import android.app.Activity;
import android.content.Context;

import com.renlano.global.base.ui.view.LoadingDialog;

/**
 * Shows and dismisses the loading dialog. No dialog is shown over a finishing Activity.
 */
public class DialogUtils {

    public static LoadingDialog show(Context context) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            // A null return can be passed straight to dismiss, which ignores it.
            return null;
        }
        LoadingDialog dialog = new LoadingDialog(context);
        // The back key and outside taps can't close it; only dismiss does.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static LoadingDialog showLoading(Context context) {
        return show(context);
    }

    public static LoadingDialog showLoadingDialog(Context context) {
        return show(context);
    }

    /**
     * Accepts null and a dialog that is not showing.
     */
    public static void dismiss(LoadingDialog dialog) {
        // The isShowing check also keeps LoadingDialog.dismiss, which stops its progress bar, from
        // running on a dialog whose onCreate never ran.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void dismissLoading(LoadingDialog dialog) {
        dismiss(dialog);
    }

    public static void dismissLoadingDialog(LoadingDialog dialog) {
        dismiss(dialog);
    }
}
