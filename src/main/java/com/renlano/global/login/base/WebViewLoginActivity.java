/*
 * Hosts one fragment chosen by the caller, such as the web view login page. createIntent packs the
 * fragment class and its arguments into the intent, onInitData unpacks them into the inherited
 * fields, and onInitViews shows that fragment on a fully transparent background, adjusting for a
 * display notch when one is present.
 */
package com.renlano.global.login.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.renlano.global.base.util.ActivityHelper;
import com.renlano.global.base.util.NotchUtil;

public class WebViewLoginActivity extends BaseLoginActivity {
    public static Intent createIntent(Context context, Class<? extends Fragment> fragmentClazz, Bundle bundle) {
        Intent intent = new Intent(context, WebViewLoginActivity.class);
        // A Class object is Serializable, so it travels as an extra and comes back through
        // getSerializableExtra in onInitData.
        intent.putExtra("fragmentClazz", fragmentClazz);
        intent.putExtra("fragmentBundle", bundle);
        return intent;
    }

    @Override
    protected void onInitData(Intent intent) {
        mFragmentClazz = (Class<? extends Fragment>) intent.getSerializableExtra("fragmentClazz");
        mFragmentBundle = intent.getBundleExtra("fragmentBundle");
    }

    @Override
    protected void onInitViews() {
        updateRootViewBg(Color.argb(0, 0, 0, 0));
        switchFragment(mFragmentClazz, mFragmentBundle);

        if (NotchUtil.hasNotch(this)) {
            ActivityHelper.adaptNotch(this);
        }
    }
}
