/*
 * Reads a permission list and request code from the launching intent and hands them to the
 * system's runtime permission prompt. It closes itself once the prompt reports back. An intent
 * with the wrong action, no bundle or an empty list closes it straight away.
 */
package com.naver.plug.cafe.ui.parent.plugfragment.activityresult;

import android.app.Activity;
import android.os.Bundle;

/**
 * A see-through activity that asks the system for runtime permissions on behalf of the plug-in and
 * finishes with the answer. Started with action and extra "REQ_PERMISSON", whose bundle holds the
 * permissions ("BUNDLE_REQ_PERMISSION") and the request code ("BUNDLE_REQ_CODE").
 */
public class RequestActivity extends Activity {
    private static final String ACTION_REQ_PERMISSION = "REQ_PERMISSON";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Re-created while the system asks: the answer still comes here.
            return;
        }
        Bundle bundle = getIntent().getBundleExtra(ACTION_REQ_PERMISSION);
        String[] permissions = bundle != null ? bundle.getStringArray("BUNDLE_REQ_PERMISSION") : null;
        // All three checks must pass, and bundle is known to be non-null here because permissions
        // is only non-null when the bundle was read.
        if (ACTION_REQ_PERMISSION.equals(getIntent().getAction()) && permissions != null && permissions.length > 0) {
            requestPermissions(permissions, bundle.getInt("BUNDLE_REQ_CODE"));
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Finishing here ends the activity whatever the outcome; grantResults is not stored
        // anywhere.
        finish();
    }
}
