/*
 * Shows dialogs only while their owner Activity is not finishing. It also builds a non-cancelable
 * error alert whose single button reports back through DialogCallback.
 */
package com.renlano.global.core.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.renlano.global.base.resource.ResourceUtil;

/**
 * Shows the SDK's dialogs over an Activity that is still alive.
 */
public class DialogHelper {

    public interface DialogCallback {
        void onConfirm();
    }

    /**
     * A dialog over a finishing Activity is skipped.
     */
    public static void show(Dialog dialog) {
        Activity owner = dialog.getOwnerActivity();
        // A dialog with no owner, e.g. one built from a non-Activity context, is always shown.
        if (owner != null && owner.isFinishing()) {
            return;
        }
        dialog.show();
    }

    /**
     * The error's message and code; OK (the only way out) calls the callback.
     */
    public static void showErrorDialog(Context context, int code, String msg, DialogCallback callback) {
        // Example: msg "Timeout" with code 3 shows "Timeout (3)". The callback may be null.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(msg + " (" + code + ")")
                .setCancelable(false)
                .setPositiveButton(ResourceUtil.getString(context, "global_lib_alert_ok"), (d, which) -> {
                    if (callback != null) callback.onConfirm();
                })
                .create();
        // Setting the owner is what lets show() check isFinishing. Without an owner that check is
        // skipped.
        if (context instanceof Activity) dialog.setOwnerActivity((Activity) context);
        show(dialog);
    }
}
