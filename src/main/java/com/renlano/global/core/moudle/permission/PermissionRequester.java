/*
 * Checks each requested permission, asks the system only for the ones not yet granted, and reports
 * three lists through one callback. request splits the array and may show a hint dialog. ask then
 * adds a headless RequestFragment that sends the system request. The fragment sorts each answer
 * into granted, denied or never-ask-again, removes itself and calls back. It adds to the granted
 * list built in request, so the callback sees earlier and new grants together.
 */
package com.renlano.global.core.moudle.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.renlano.global.base.util.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 运行时权限申请: asks the system for the permissions not granted yet and answers with the
 * granted, denied and never-ask-again lists. With isAdaptabilityDialog, the hints of the missing
 * permissions are shown in a dialog first; cancelling it denies them.
 */
public class PermissionRequester {
    /**
     * Used both as the log prefix and as the fragment's tag.
     */
    private static final String TAG = "PermissionRequester";
    private static final int REQUEST_CODE = 0x5052;

    /**
     * Always receives three non-null lists.
     */
    public interface PermissionCallback {
        void onResult(List<String> granted, List<String> denied, List<String> neverAskAgain);
    }

    public static void request(final Activity activity, boolean isAdaptabilityDialog, String[] permissions,
                               LinkedHashMap<String, String> hints, final PermissionCallback callback) {
        final List<String> granted = new ArrayList<>();
        final List<String> missing = new ArrayList<>();
        // Splits by current state. For example, [CAMERA, RECORD_AUDIO] with only CAMERA granted
        // gives granted [CAMERA] and missing [RECORD_AUDIO].
        for (String permission : permissions) {
            (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED ? granted : missing).add(permission);
        }
        Logger.debug(TAG + " granted: " + granted + ", to ask: " + missing);
        // With nothing to ask, including an empty permissions array, the callback answers at once
        // with no dialog and no fragment.
        if (missing.isEmpty()) {
            callback.onResult(granted, new ArrayList<>(), new ArrayList<>());
            return;
        }
        StringBuilder message = new StringBuilder();
        // Takes hints only for missing permissions, in missing order, joined by newlines: hints
        // "A" and "B" give "A\nB". A permission with no hint or an empty hint adds nothing.
        if (isAdaptabilityDialog && hints != null) {
            for (String permission : missing) {
                if (!TextUtils.isEmpty(hints.get(permission))) {
                    message.append(message.length() > 0 ? "\n" : "").append(hints.get(permission));
                }
            }
        }
        // With no hint text, either because the dialog is off or because no hint matched, the
        // dialog is skipped and the system is asked straight away.
        if (message.length() == 0) {
            ask(activity, granted, missing, callback);
            return;
        }
        // The dialog cannot be cancelled, so only OK or Cancel closes it. Cancel reports every
        // missing permission as denied, with no never-ask-again entries, and the system is never
        // asked.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> ask(activity, granted, missing, callback))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onResult(granted, missing, new ArrayList<>()))
                .show();
    }

    private static void ask(Activity activity, List<String> granted, List<String> missing, PermissionCallback callback) {
        RequestFragment fragment = new RequestFragment();
        fragment.mGranted = granted;
        fragment.mCallback = callback;
        // executePendingTransactions attaches the fragment right away. requestPermissions on a
        // fragment not yet attached to an activity throws, so this call must come before the
        // request.
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        activity.getFragmentManager().executePendingTransactions();
        // Only the missing permissions are requested; the granted list stays in the fragment and
        // is added to there.
        fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * Headless fragment that receives the system's answer, so the game's activity needs no
     * forwarding.
     */
    public static class RequestFragment extends Fragment {
        /**
         * The list from request itself, added to in place rather than copied.
         */
        private List<String> mGranted;
        private PermissionCallback mCallback;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // An interrupted request comes back with empty results: every permission counts as denied.
            boolean answered = grantResults.length == permissions.length;
            List<String> denied = new ArrayList<>();
            List<String> neverAskAgain = new ArrayList<>();
            // For each permission: it is granted if answered and granted. It is denied if
            // unanswered or if the system would show a rationale; a first refusal returns true
            // here. Otherwise it goes to never-ask-again, because a refusal with no rationale
            // means further prompts are blocked.
            for (int i = 0; i < permissions.length; i++) {
                if (answered && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    mGranted.add(permissions[i]);
                } else if (!answered || shouldShowRequestPermissionRationale(permissions[i])) {
                    denied.add(permissions[i]);
                } else {
                    neverAskAgain.add(permissions[i]);
                }
            }
            // Removed before calling back. commitAllowingStateLoss keeps the removal from throwing
            // when the activity's state is already saved.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            mCallback.onResult(mGranted, denied, neverAskAgain);
        }
    }
}
