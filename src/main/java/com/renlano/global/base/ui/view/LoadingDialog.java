/*
 * A no-title dialog that shows a spinning gateway ProgressBar. Its style and layout are found by
 * name through ResourceUtil, the bar is looked up once in onCreate, and show and dismiss start and
 * stop the spin alongside the dialog's own visibility.
 */
package com.renlano.global.base.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.renlano.gateway.core.view.ProgressBar;
import com.renlano.global.base.resource.ResourceUtil;

/**
 * 加载等待框, on the gateway loading dialog's style and layout.
 */
public class LoadingDialog extends Dialog {

    private ProgressBar mProgressBar;

    public LoadingDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "style_gateway_load_dialog"));
        // Must come before setContentView in onCreate, since a window feature can't be requested
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(getContext(), "gateway_load_dialog"));
        // Cast to the gateway ProgressBar class, so the layout's view with this name must be of
        // that type.
        mProgressBar = (ProgressBar) findViewById(ResourceUtil.getViewId(getContext(), "gateway_progress_bar"));
    }

    @Override
    public void show() {
        super.show();
        // onCreate has set the progress bar by the end of the first show.
        mProgressBar.startSpinning();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Set in onCreate, so the dialog must have been shown before it is dismissed.
        mProgressBar.stopSpinning();
    }
}
