/*
 * Subclass getIntent helpers store a fragment class name and a bundle in the intent. onCreate
 * reads them back, sets the window background by isTransparent, and on first creation builds the
 * fragment by reflection into android.R.id.content. BaseLanguageFragment.switchFragment also uses
 * newFragment, so every page needs a public no-argument constructor.
 */
package com.renlano.global.core.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.renlano.global.base.ui.BaseFragment;

/**
 * Host of one account-screen page: shows the fragment class named in the intent with its bundle,
 * and hands Back to the page shown.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    private static final String FRAGMENT_CLASS = "fragment_class";
    private static final String FRAGMENT_BUNDLE = "fragment_bundle";

    protected static Intent getIntent(Context context, Class<? extends Activity> host, Class<?> fragment, Bundle bundle) {
        Intent intent = new Intent(context, host);
        intent.putExtra(FRAGMENT_CLASS, fragment.getName());
        intent.putExtra(FRAGMENT_BUNDLE, bundle);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    static Fragment newFragment(Class<?> clazz, Bundle bundle) {
        try {
            // newInstance calls the public no-argument constructor; a missing or inaccessible one
            // surfaces as an IllegalArgumentException carrying the class name.
            Fragment fragment = (Fragment) clazz.newInstance();
            fragment.setArguments(bundle);
            return fragment;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getName(), e);
        }
    }

    /** Whether the page is laid over the game with no background of its own. */
    protected boolean isTransparent(Bundle bundle) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra(FRAGMENT_BUNDLE);
        // The hosts are translucent windows; a page that is not transparent gets a plain background.
        getWindow().setBackgroundDrawable(new ColorDrawable(isTransparent(bundle == null ? new Bundle() : bundle)
                ? Color.TRANSPARENT : Color.WHITE));
        // On recreation the FragmentManager restores the shown page itself, so adding one again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            try {
                getSupportFragmentManager().beginTransaction()
                        .replace(android.R.id.content, newFragment(Class.forName(getIntent().getStringExtra(FRAGMENT_CLASS)), bundle))
                        .commitNow();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Any other fragment gets FragmentActivity's default Back.
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
