/*
 * onSuccess stores the fetched data before the subclass step runs, and writeBackThen later depends
 * on that stored data. Success and pending results go through a save of the purchase data when it
 * has unsaved changes. Cancel and error results skip the save. A failed fetch and a failed save
 * both end in the same REQUEST_FAILED error on the caller's callback.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.OnPurchaseFinishedCallback;
import com.solsalor.sdk.billing.Purchase;

/**
 * Fetches the purchases from the test data app, then runs a purchase step on them
 * (executeLogicAfterGetFromRemote). The step reports to TEMP_CALL_BACK, which writes a new or
 * pending purchase back to the test data app before the caller hears of it.
 */
abstract class RemoteGetPurchasesCallbackHandler implements RemoteDataGateway.IRemotePurchasesDataCallback {

	final SimulatedResponses simulatedResponses;
	final OnPurchaseFinishedCallback TEMP_CALL_BACK;

	private final Item item;
	private final RemoteDataGateway remoteDataGateway;
	private final OnPurchaseFinishedCallback callback;
	/**
	 * Written in onSuccess and read later in writeBackThen; volatile makes the stored reference
	 * visible to whichever thread runs the later callback.
	 */
	private volatile SimulatedPurchasesDataRemote purchasesData;

	RemoteGetPurchasesCallbackHandler(Item item, String developerPayload, RemoteDataGateway remoteDataGateway,
			SimulatedResponses simulatedResponses, final OnPurchaseFinishedCallback callback) {
		this.item = item;
		this.remoteDataGateway = remoteDataGateway;
		this.simulatedResponses = simulatedResponses;
		this.callback = callback;
		// Wraps the caller's callback. Success and pending are held back until the data is saved,
		// while cancel and error are passed on at once without any write.
		this.TEMP_CALL_BACK = new OnPurchaseFinishedCallback() {
			@Override
			public void onSuccess(final Purchase purchase) {
				writeBackThen(new Runnable() {
					@Override
					public void run() {
						callback.onSuccess(purchase);
					}
				});
			}

			@Override
			public void onPending(final Purchase purchase) {
				writeBackThen(new Runnable() {
					@Override
					public void run() {
						callback.onPending(purchase);
					}
				});
			}

			@Override
			public void onUserCanceled() {
				callback.onUserCanceled();
			}

			@Override
			public void onError(BillingError error) {
				callback.onError(error);
			}
		};
	}

	/**
	 * The subclass step must report through TEMP_CALL_BACK for the write-back to happen; reporting
	 * straight to the caller would skip the save.
	 */
	abstract void executeLogicAfterGetFromRemote(SimulatedPurchasesDataRemote purchasesData);

	/**
	 * Runs report at once when the data has no unsaved change, and otherwise only after the
	 * gateway confirms the save. If the save fails, report never runs and the caller gets this
	 * handler's REQUEST_FAILED error in its place.
	 */
	private void writeBackThen(final Runnable report) {
		if (!purchasesData.needToPersist()) {
			report.run();
			return;
		}
		remoteDataGateway.setRemotePurchasesData(purchasesData, new RemoteDataGateway.IRemotePurchasesDataCallback() {
			@Override
			public void onSuccess(SimulatedPurchasesDataRemote remoteData) {
				report.run();
			}

			@Override
			public void onError(Exception e) {
				RemoteGetPurchasesCallbackHandler.this.onError(e);
			}
		});
	}

	@Override
	public void onSuccess(SimulatedPurchasesDataRemote purchasesData) {
		// Stored before the subclass step, so a call into TEMP_CALL_BACK made during that step
		// already finds the data.
		this.purchasesData = purchasesData;
		executeLogicAfterGetFromRemote(purchasesData);
	}

	@Override
	public void onError(Exception e) {
		// The item id goes into both the log and the error text, so a failure names the item that
		// was being purchased.
		FSdkTestLog.error("Failed to purchase " + item.getId() + " in remote flexion test data app", e);
		SimulatedFlexionServerLogic.simulateBillingError(BillingError.ResponseType.REQUEST_FAILED,
				"Failed to purchase " + item.getId() + " in remote flexion test data app", callback);
	}
}
