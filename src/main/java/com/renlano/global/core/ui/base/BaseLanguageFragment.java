/*
 * Gives every account page one Back rule, goBack, and one way to change page, switchFragment. Both
 * work on the fragment manager's back stack inside the host's content view.
 */
package com.renlano.global.core.ui.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.renlano.global.base.ui.BaseFragment;

/**
 * Page of the account screens, hosted by a BaseFragmentActivity. mContext is the host Activity
 * itself, which the login completion casts back to an Activity.
 */
public abstract class BaseLanguageFragment extends BaseFragment {

    protected Context mContext;

    protected abstract void refreshViewForLanguageChanged(Context context);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assigned after super.onAttach, so it holds whatever mActivity the base class has set by
        // then.
        mContext = mActivity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs on every configuration change, not only a language change, and passes the host
        // Activity.
        refreshViewForLanguageChanged(mActivity);
    }

    // Back returns to the previous page; on the first page it closes the host.
    @Override
    public void onBackPressed() {
        goBack();
    }

    protected void goBack() {
        // A page opened with switchFragment's default flag adds an entry and so pops. A page set
        // by flag 1, or the host's first page, finishes the host instead.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            finishSelf();
        }
    }

    protected boolean currentFragmentIsTheLastOne(Fragment fragment) {
        // True when Back here would close the host rather than return to a page.
        return fragment.getFragmentManager().getBackStackEntryCount() == 0;
    }

    protected void switchFragment(Class<? extends Fragment> clazz, Bundle bundle) {
        switchFragment(clazz, bundle, 0);
    }

    /** Flag 1 replaces this page for good (no way back to it); otherwise Back returns here. */
    protected void switchFragment(Class<? extends Fragment> clazz, Bundle bundle, int flag) {
        FragmentManager manager = getFragmentManager();
        if (flag == 1) {
            // Popping with a null name and INCLUSIVE empties the whole back stack, so after flag 1
            // no earlier page is reachable.
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        Fragment fragment = BaseFragmentActivity.newFragment(clazz, bundle);
        if (flag == 1) {
            // commitAllowingStateLoss lets a switch go through after the host has saved its state,
            // at the cost of that switch not being restored.
            manager.beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
        } else {
            manager.beginTransaction().replace(android.R.id.content, fragment).addToBackStack(clazz.getName())
                    .commitAllowingStateLoss();
        }
    }
}
