/*
 * Shows a non-cancelable, dimmed progress dialog sized to 85% of the screen width and 20% of its
 * height, kept as one shared instance per activity.
 */
package com.solsalor.sdk.test.billing;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

class PurchaseOptionsProgressDialog extends Dialog {

	private static PurchaseOptionsProgressDialog INSTANCE = null;

	private Activity activity;
	
	private PurchaseOptionsProgressDialog(Activity context) {
		super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		activity = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE); // no title bar
		getWindow().setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
		// Passing true builds a new view tree, so a fresh dialog never takes the cached views of
		// an earlier one.
		setContentView(ProgressDialogContentFactory.make(context, true));

		Display display = getWindow().getWindowManager().getDefaultDisplay();
		// For example, on a 1080 by 1920 display the window is 918 by 384 pixels.
		getWindow().setLayout((int) (display.getWidth() * 0.85), (int) (display.getHeight() * 0.2)); // size is
																										// width: 85%,
																										// height: 20%
		// dim background
		getWindow().getAttributes().dimAmount = 0.7f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setCancelable(false);
	}

	public static PurchaseOptionsProgressDialog getInstance(Activity context) {
		// dismiss clears activity, so the next call after a dismiss creates a new dialog, as does
		// a call from another activity.
		if (INSTANCE == null || INSTANCE.activity != context) {
			INSTANCE = new PurchaseOptionsProgressDialog(context);
		}
		return INSTANCE;
	}

	@Override
	public void dismiss() {
		activity = null;
		super.dismiss();
	};
}
