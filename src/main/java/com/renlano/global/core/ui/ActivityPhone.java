/*
 * Hosts FragmentPhone with the background chosen by a flag in the page's bundle.
 */
package com.renlano.global.core.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renlano.global.core.ui.base.BaseFragmentActivity;

/** Host of the phone-number page; transparent when the caller asks for it. */
public class ActivityPhone extends BaseFragmentActivity {

    public static Intent getIntent(Context context, Class<?> fragment, Bundle bundle) {
        return getIntent(context, ActivityPhone.class, fragment, bundle);
    }

    @Override
    protected boolean isTransparent(Bundle bundle) {
        // An absent or false flag keeps the white background of BaseFragmentActivity.
        return bundle.getBoolean("activity_phone_transparent_key", false);
    }
}
