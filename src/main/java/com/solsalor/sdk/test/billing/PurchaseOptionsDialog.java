/*
 * Wraps the prepared options view in a dialog with no title, sized from the Activity's display
 * metrics. It is taller when the full option list is shown.
 */
package com.solsalor.sdk.test.billing;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Window;

import com.solsalor.sdk.billing.Item;

/**
 * Holds the purchase options screen. Back reports a user cancel; a touch outside does nothing.
 */
class PurchaseOptionsDialog extends Dialog {

	private final IBackPressedHandler backPressedHandler;

	PurchaseOptionsDialog(Activity activity, Item item, IBackPressedHandler backPressedHandler,
						  PurchaseOptionsView purchaseOptionsView, boolean hasPendingPurchase) {
		super(activity);
		this.backPressedHandler = backPressedHandler;
		// Must come before setContentView, because requesting a window feature after content is
		// added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(purchaseOptionsView);
		setCanceledOnTouchOutside(false);

		DisplayMetrics metrics = new DisplayMetrics();
		// Uses the Activity's own display, so the size matches the screen the dialog appears on.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		PurchaseOptionsView.ResolutionHandler resolutionHandler = new PurchaseOptionsView.ResolutionHandler(activity, metrics);
		// the pending options are few; the full list needs the tall dialog
		if (!hasPendingPurchase) {
			resolutionHandler.useMaxHeight();
		}
		getWindow().setLayout(resolutionHandler.getDialogWidth(), resolutionHandler.getDialogHeight());
		FSdkTestLog.debug("Purchase options for " + item.getId() + (hasPendingPurchase ? " (pending purchase)" : ""));
	}

	@Override
	public void onBackPressed() {
		// Replaces the default cancel on back, so the handler decides how the purchase ends.
		backPressedHandler.onBackPressed();
	}
}
