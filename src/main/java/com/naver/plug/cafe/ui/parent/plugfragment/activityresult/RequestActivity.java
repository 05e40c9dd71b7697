package com.naver.plug.cafe.ui.parent.plugfragment.activityresult;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A see-through activity that asks the system for runtime permissions on behalf of the plug-in and
 * finishes with the answer. Started with action and extra "REQ_PERMISSON", whose bundle holds the
 * permissions ("BUNDLE_REQ_PERMISSION") and the request code ("BUNDLE_REQ_CODE").
 */
public class RequestActivity extends Activity {
    static final String ACTION_REQ_PERMISSION = "REQ_PERMISSON";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra(ACTION_REQ_PERMISSION);
        if (savedInstanceState == null && ACTION_REQ_PERMISSION.equals(intent.getAction()) && bundle != null) {
            String[] permissions = bundle.getStringArray("BUNDLE_REQ_PERMISSION");
            if (permissions != null && permissions.length > 0) {
                requestPermissions(permissions, bundle.getInt("BUNDLE_REQ_CODE"));
                return;
            }
        }
        if (savedInstanceState == null) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();
    }
}
