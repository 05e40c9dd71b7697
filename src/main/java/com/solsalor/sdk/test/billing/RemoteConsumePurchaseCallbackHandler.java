/*
 * Runs the consume step once the gateway has fetched the remote purchases. The shared simulation
 * logic applies the scripted consume response to that data. On success, changed data is written
 * back through the gateway, and the caller's onSuccess comes only after the write succeeds. A
 * failed fetch or write is logged and turned into a REQUEST_FAILED billing error.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.OnConsumeFinishedCallback;

/**
 * Consumes a purchase in the purchases fetched from the test data app, and writes them back
 * before the caller hears of it.
 */
class RemoteConsumePurchaseCallbackHandler implements RemoteDataGateway.IRemotePurchasesDataCallback {

	private final String purchaseToken;
	private final SimulatedResponses simulatedResponses;
	private final RemoteDataGateway remoteDataGateway;
	private final OnConsumeFinishedCallback callback;

	RemoteConsumePurchaseCallbackHandler(String purchaseToken, SimulatedResponses simulatedResponses,
			RemoteDataGateway remoteDataGateway, OnConsumeFinishedCallback callback) {
		this.purchaseToken = purchaseToken;
		this.simulatedResponses = simulatedResponses;
		this.remoteDataGateway = remoteDataGateway;
		this.callback = callback;
	}

	@Override
	public void onSuccess(final SimulatedPurchasesDataRemote purchasesData) {
		SimulatedFlexionServerLogic.simulateConsumePurchase(purchaseToken,
				simulatedResponses.onConsumeFinishedResponses, purchasesData, new OnConsumeFinishedCallback() {
					@Override
					public void onSuccess() {
						// Nothing changed, so there is nothing to write back and the caller is
						// answered at once.
						if (!purchasesData.needToPersist()) {
							callback.onSuccess();
							return;
						}
						remoteDataGateway.setRemotePurchasesData(purchasesData,
								new RemoteDataGateway.IRemotePurchasesDataCallback() {
									@Override
									public void onSuccess(SimulatedPurchasesDataRemote remoteData) {
										callback.onSuccess();
									}

									@Override
									public void onError(Exception e) {
										// A failed write is reported like a failed fetch, even
										// though the consume in the fetched data had succeeded.
										RemoteConsumePurchaseCallbackHandler.this.onError(e);
									}
								});
					}

					@Override
					public void onError(BillingError error) {
						// Scripted or logic errors pass to the caller unchanged, and nothing is
						// written back.
						callback.onError(error);
					}
				});
	}

	@Override
	public void onError(Exception e) {
		FSdkTestLog.error("Failed to consume purchase " + purchaseToken + " in remote flexion test data app", e);
		SimulatedFlexionServerLogic.simulateBillingError(BillingError.ResponseType.REQUEST_FAILED,
				"Failed to consume purchase in remote flexion test data app", callback);
	}
}
