/*
 * Shows the permission rationale dialog on a plain Robolectric activity and follows the intent
 * that its confirm button starts. The dialog's message and button are found through the host's
 * findViewById, so they live in the host's view hierarchy and disappear from it on confirm.
 * Without a fragment tagged "plug.sdk.lifecycle", confirm starts RequestActivity; with that
 * fragment present, confirm opens the app's settings page instead.
 */
package com.naver.plug.cafe.ui.write;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.plugfragment.activityresult.RequestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    // The rationale's confirm asks again through RequestActivity, which requests and finishes
    @Test
    public void confirmedRationaleRequestsThroughRequestActivity() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionUtils.showRationaleDialog(host, Manifest.permission.READ_EXTERNAL_STORAGE, "Photos need storage", 7);
        // The message passed in appears in the dialog's message view.
        assertEquals("Photos need storage", ((TextView) host.findViewById(R.id.message)).getText().toString());
        host.findViewById(R.id.btn_confirm).performClick();
        // After confirm, the dialog's views have been removed from the host.
        assertNull(host.findViewById(R.id.message));

        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(RequestActivity.class.getName(), intent.getComponent().getClassName());
        // Building RequestActivity from the captured intent makes it ask for the permission, and
        // the shadow records the permissions and request code.
        RequestActivity request = Robolectric.buildActivity(RequestActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(request).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // The request code given to showRationaleDialog is carried through to the actual request.
        assertEquals(7, asked.requestCode);
        // Delivering a denial for that request finishes RequestActivity.
        request.onRequestPermissionsResult(7, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(request.isFinishing());
    }

    // With the host's lifecycle fragment, a denial with no rationale due ("don't ask again") leads to app settings
    @Test
    public void permanentDenialPointsToAppSettings() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // commitNow adds the tagged fragment synchronously, so it is in place before the dialog is
        // shown.
        host.getFragmentManager().beginTransaction().add(new android.app.Fragment(), "plug.sdk.lifecycle").commitNow();
        PermissionUtils.showRationaleDialog(host, Manifest.permission.READ_EXTERNAL_STORAGE, "Photos need storage", 7);
        host.findViewById(R.id.btn_confirm).performClick();

        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings intent targets this app through a "package:" URI built from its own package
        // name.
        assertEquals("package:" + host.getPackageName(), intent.getDataString());
    }
}
