/*
 * Opens the login pages in their own host and forwards every activity result to LoginManager2,
 * which the third-party sign-in flows started from these pages report back through.
 */
package com.renlano.global.core.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renlano.global.core.ui.base.BaseFragmentActivity;
import com.renlano.global.login.LoginManager2;

/** Host of the login pages: saved accounts, the login chooser, token error, recovery, bind hint. */
public class ActivityLogin extends BaseFragmentActivity {

    public static Intent getIntent(Context context, Class<?> fragment, Bundle bundle) {
        return getIntent(context, ActivityLogin.class, fragment, bundle);
    }

    // The sign-in screens of third-party logins answer to the chooser that started them.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super goes first so FragmentActivity can deliver a result to the fragment that started
        // it; LoginManager2 then sees the same result.
        super.onActivityResult(requestCode, resultCode, data);
        LoginManager2.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
