/*
 * Hosts the migration-code pages and carries the listener type through which a caller, such as
 * BaseLoginFragment, learns the outcome.
 */
package com.renlano.global.core.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renlano.global.core.bean.LoginBean;
import com.renlano.global.core.ui.base.BaseFragmentActivity;

/** Host of the migration-code login and its confirmation; transparent when is_transparent is set. */
public class ActivityMigrationCodeLogin extends BaseFragmentActivity {

    public static Intent getIntent(Context context, Class<?> fragment, Bundle bundle) {
        return getIntent(context, ActivityMigrationCodeLogin.class, fragment, bundle);
    }

    @Override
    protected boolean isTransparent(Bundle bundle) {
        // The host passes an empty bundle when none was given, so a missing flag means a white
        // background.
        return bundle.getBoolean("is_transparent", false);
    }

    public interface MCodeLoginListener {
        void onSuccess(LoginBean loginBean);

        void onFail(int code, String msg);

        void onCancel();
    }
}
