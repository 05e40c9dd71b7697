/*
 * A singleton that asks for the camera and storage permissions on behalf of the web dialog.
 * request sorts the asked permissions into granted and missing. The callback runs at once if
 * nothing is missing, the activity is gone, or the platform predates runtime permissions.
 * Otherwise the callback and the granted list are stored, and the dialog fragment asks the system.
 * The dialog later hands the answer to onRequestPermissionsResult, which merges it with the stored
 * list. Only one request can wait: a second request before the answer replaces the first one's
 * callback.
 */
package com.renlano.activity.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.renlano.activity.dialog.ActivityDialog;
import com.renlano.activity.dialog.callback.PermissionCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Asks for the permissions of the image calls through the web dialog, which hands the answer
 * back in {@link #onRequestPermissionsResult}. From Android 10 on, the images go through the
 * MediaStore and the app's own folders, which need no storage permission: it counts as granted.
 */
public class PermissionManager {

    /**
     * The fragment request code for these prompts. Results with any other code are ignored.
     */
    private static final int REQUEST_CODE = 10002;
    private static final PermissionManager INSTANCE = new PermissionManager();

    private PermissionCallback mPendingCallback;
    private List<String> mGranted;

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    public void requestCameraPermission(ActivityDialog dialog, PermissionCallback callback) {
        // The camera path asks for storage as well.
        request(dialog, callback, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestStoragePermission(ActivityDialog dialog, PermissionCallback callback) {
        request(dialog, callback, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void request(ActivityDialog dialog, PermissionCallback callback, String... permissions) {
        List<String> granted = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        // Without an activity, every permission counts as missing and is reported as refused.
        Context context = dialog == null ? null : dialog.getActivity();
        for (String permission : permissions) {
            if (context != null && isGranted(context, permission)) {
                granted.add(permission);
            } else {
                missing.add(permission);
            }
        }
        // Before Android 6 nothing is asked at run time, so missing permissions are reported as
        // refused, with nothing to ask again.
        if (missing.isEmpty() || context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onResult(granted, missing, Collections.<String>emptyList());
            return;
        }
        // The state is stored before the request, since the answer arrives later through the
        // dialog.
        mPendingCallback = callback;
        mGranted = granted;
        dialog.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    private boolean isGranted(Context context, String permission) {
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 on, the storage permission counts as granted without a check.
            return true;
        }
        // Checks this process's own pid and uid.
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    public void onRequestPermissionsResult(ActivityDialog dialog, int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Answers with another code, or with nothing waiting, are dropped.
        if (requestCode != REQUEST_CODE || mPendingCallback == null) return;
        PermissionCallback callback = mPendingCallback;
        List<String> granted = mGranted;
        List<String> refuse = new ArrayList<>();
        List<String> ifRequest = new ArrayList<>();
        // The stored state is cleared before the callback runs, so a new request made from inside
        // the callback is not wiped.
        mPendingCallback = null;
        mGranted = null;
        for (int i = 0; i < permissions.length; i++) {
            // A missing result entry counts as refused. Empty arrays refuse nothing, so the
            // callback gets just the stored granted list.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                refuse.add(permissions[i]);
                // Permissions for which the platform suggests showing a rationale go to ifRequest.
                // For example, a camera denial with "don't ask again" gives refuse [CAMERA] and an
                // empty ifRequest.
                if (dialog.shouldShowRequestPermissionRationale(permissions[i])) ifRequest.add(permissions[i]);
            }
        }
        callback.onResult(granted, refuse, ifRequest);
    }
}
