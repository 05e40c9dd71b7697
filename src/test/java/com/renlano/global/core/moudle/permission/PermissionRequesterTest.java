/*
 * Checks PermissionRequester.request on a Robolectric activity with one permission already
 * granted, one with a hint, and one without. The hint dialog comes before the system request. Its
 * positive button leads to the request fragment, whose onRequestPermissionsResult is called
 * directly with a simulated answer. The callback receives three lists, and the assertions show how
 * they are sorted.
 */
package com.renlano.global.core.moudle.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {

    // Granted ones pass, the hint dialog comes first, the system's answer is sorted
    @Test
    public void requestsWithHintAndSortsTheAnswer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // CAMERA is granted before the request, so it goes straight to the first list without
        // being asked.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Only RECORD_AUDIO has a hint. Its text is what the dialog must show.
        LinkedHashMap<String, String> hints = new LinkedHashMap<>();
        hints.put(Manifest.permission.RECORD_AUDIO, "voice chat");
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS};
        // One slot per list the callback receives: in the order of the assertions below, already
        // granted, denied, and denied for good.
        final List<?>[] result = new List<?>[3];
        PermissionRequester.request(activity, true, asked, hints, (g, d, n) -> {
            result[0] = g;
            result[1] = d;
            result[2] = n;
        });
        // The hint dialog is shown before any system request is made.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("voice chat", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the click lets the request fragment be added, so the lookup by tag below
        // finds it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        PermissionRequester.RequestFragment fragment =
                (PermissionRequester.RequestFragment) activity.getFragmentManager().findFragmentByTag("PermissionRequester");
        // The system answers: audio denied for good, contacts denied.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        // Only the two permissions not yet granted are answered. CAMERA is not in this call.
        fragment.onRequestPermissionsResult(0x5052, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Each list holds only its own permissions, shown in List.toString form.
        assertEquals("[android.permission.CAMERA]", String.valueOf(result[0]));
        assertEquals("[android.permission.READ_CONTACTS]", String.valueOf(result[1]));
        assertEquals("[android.permission.RECORD_AUDIO]", String.valueOf(result[2]));
    }
}
