/*
 * Base for the app's activities. onCreate finishes the activity when it is being rebuilt from
 * saved state, and otherwise passes the launch intent to handleIntent before initView builds the
 * screen. onSaveInstanceState writes the marker that triggers that finish. onDestroy releases
 * subclass resources and hides any loading dialog.
 */
package com.renlano.gateway.core.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renlano.gateway.core.util.AppLogger;
import com.renlano.gateway.core.util.LoadingDialogHelper;

/**
 * Description : 所有 Activity 的父类
 */
abstract public class BaseActivity extends Activity {
    private LoadingDialog2 loadingDialog;

    abstract protected void initView();

    abstract protected void handleIntent(Intent intent);

    abstract protected String getActivityName();

    abstract protected void releaseResources();

    protected void showLoadingDialog() {
        loadingDialog = LoadingDialogHelper.show(this);
    }


    protected void hideLoadingDialog() {
        LoadingDialogHelper.dismiss(loadingDialog);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 turns off the exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The marker only exists in bundles written by onSaveInstanceState below, so any restore
        // with saved state ends the activity; with the empty default, an absent key simply fails
        // the match.
        if (null != savedInstanceState && "recreate_value".equals(savedInstanceState.getString("recreate_key", ""))) {
            AppLogger.warn(getActivityName() + "Activity is recreated!");
            finish();
            return;
        }
        if (getIntent() == null) {
            AppLogger.warn(getActivityName() + "getIntent() is null!");
            finish();
            return;
        }
        // Intent handling runs first so that initView can rely on whatever it extracted.
        handleIntent(this.getIntent());
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
        hideLoadingDialog();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("recreate_key", "recreate_value");
    }
}
