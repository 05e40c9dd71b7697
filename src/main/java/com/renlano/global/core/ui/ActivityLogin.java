package com.renlano.global.core.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renlano.global.core.ui.base.BaseFragmentActivity;

/** Host of the login pages: saved accounts, the login chooser, token error, recovery, bind hint. */
public class ActivityLogin extends BaseFragmentActivity {

    public static Intent getIntent(Context context, Class<?> fragment, Bundle bundle) {
        return getIntent(context, ActivityLogin.class, fragment, bundle);
    }
}
