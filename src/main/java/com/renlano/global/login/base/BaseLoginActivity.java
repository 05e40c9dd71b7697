/*
 * Builds its content view in code as a single FrameLayout and swaps login page fragments into it.
 * onCreate creates the container, then calls the subclass's onInitData with the launching Intent
 * and then onInitViews, so subclasses read their arguments before building views. The container's
 * id is generated once and carried across recreation.
 */
package com.renlano.global.login.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.renlano.global.base.ui.BaseFragment;

/**
 * Hosts the login pages: one fragment at a time in a full-screen container. Back goes to the
 * page, which decides whether it closes.
 */
public abstract class BaseLoginActivity extends FragmentActivity {

    protected Class<? extends Fragment> mFragmentClazz;
    protected Bundle mFragmentBundle;
    private FrameLayout mRootView;

    private static final String KEY_ROOT_VIEW_ID = "base_login_root_view_id";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Fragments restored after recreation look for their container by the old id. onCreate
        // must reuse it rather than generate a new one.
        outState.putInt(KEY_ROOT_VIEW_ID, mRootView.getId());
    }

    protected abstract void onInitData(Intent intent);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootView = new FrameLayout(this);
        mRootView.setId(savedInstanceState != null
                ? savedInstanceState.getInt(KEY_ROOT_VIEW_ID, View.generateViewId())
                : View.generateViewId());
        setContentView(mRootView);
        onInitData(getIntent());
        onInitViews();
    }

    protected void onInitViews() {
    }

    protected void updateRootViewBg(int color) {
        mRootView.setBackgroundColor(color);
    }

    protected void switchFragment(Class<? extends Fragment> clazz, Bundle args) {
        // Goes through the FragmentFactory, so the fragment class needs a constructor that the
        // factory can call.
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), clazz.getName());
        fragment.setArguments(args);
        // commitNow attaches the page before returning, so findFragmentById sees it at once. It
        // cannot run after the state has been saved.
        getSupportFragmentManager().beginTransaction().replace(mRootView.getId(), fragment).commitNow();
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(mRootView.getId());
        // Any other fragment, or no fragment, gets the default back handling from super.
        if (current instanceof BaseFragment) {
            ((BaseFragment) current).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
