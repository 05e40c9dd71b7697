/*
 * A titleless waiting dialog whose theme, layout and spinner view are looked up by resource name;
 * it starts the spinner when shown and stops it when dismissed.
 */
package com.renlano.gateway.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.renlano.gateway.core.util.MetaDataReader;

/**
 * Description : 加载等待框
 */
public class LoadingDialog2 extends Dialog {

    private Activity hostActivity;
    private ProgressBar progressBar;

    public LoadingDialog2(Context context) {
        this(context, MetaDataReader.getStyleId(context,
                "style_gateway_load_dialog"));
    }

    public LoadingDialog2(Context context, int theme) {
        super(context, theme);
        // The context must be an Activity or this cast throws ClassCastException; the activity is
        // used later for the resource lookups in onCreate.
        this.hostActivity = (Activity) context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        progressBar.stopSpinning();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MetaDataReader.getLayoutId(hostActivity, "gateway_load_dialog"));
        progressBar = (ProgressBar) findViewById(MetaDataReader.getViewId(hostActivity, "gateway_progress_bar"));
    }

    @Override
    public void show() {
        // super.show() comes first because the Dialog runs onCreate on its first show, and that is
        // where progressBar is assigned.
        super.show();
        progressBar.startSpinning();
    }
}
