/*
 * Checks connectivity through ConnectivityManager and may show a one-button alert when it is
 * missing. The static enabled flag is shared by every caller in the process.
 */
package com.renlano.gateway.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The "no network" dialog: shown when a gateway request finds no connection, unless the game
 * switched it off with GWHidePlatform.setShowErrorDialog(false).
 */
public class ErrorDialogHelper {
    private static boolean enabled = true;

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    /**
     * Returns whether a network is connected; without one, shows the dialog over an Activity.
     */
    public static boolean checkNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts the same as no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        AppLogger.error("--ErrorDialogHelper--no network connection");
        // The dialog needs an Activity that is not finishing. With an application context or a
        // closing screen, only the log line and the false result remain.
        if (enabled && context instanceof Activity && !((Activity) context).isFinishing()) {
            // Resolved by name in the host app's package, so the app must define the string
            // resource gateway_purchase_again.
            int message = context.getResources().getIdentifier("gateway_purchase_again", "string", context.getPackageName());
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
        return false;
    }
}
