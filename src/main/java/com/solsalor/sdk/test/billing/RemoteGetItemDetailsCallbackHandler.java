/*
 * Turns the gateway's answer to an item fetch into the answer to one item-details query. The
 * constructor captures the query's item type and ids, and the gateway then calls onSuccess or
 * onError to decide how the caller's callback is answered. On success, the fetched items and the
 * local server's scripted responses go through the shared simulation logic. On failure, the caller
 * gets a REQUEST_FAILED billing error.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.OnQueryItemDetailsFinishedCallback;

import java.util.List;

/**
 * Answers getItemDetails from the items fetched from the test data app, with the local server's
 * scripted responses.
 */
class RemoteGetItemDetailsCallbackHandler implements RemoteDataGateway.IRemoteItemsDataCallback {

	private final ItemType itemType;
	private final List<String> itemIds;
	private final OnQueryItemDetailsFinishedCallback callback;
	private final SimulatedFlexionServerLocal localServer;
	private final RemoteDataGateway remoteDataGateway;

	RemoteGetItemDetailsCallbackHandler(ItemType itemType, List<String> itemIds,
			OnQueryItemDetailsFinishedCallback callback, SimulatedFlexionServerLocal localServer,
			RemoteDataGateway remoteDataGateway) {
		this.itemType = itemType;
		this.itemIds = itemIds;
		this.callback = callback;
		this.localServer = localServer;
		this.remoteDataGateway = remoteDataGateway;
	}

	@Override
	public void onSuccess(SimulatedItemsDataRemote itemsData) {
		// Both the item-details and the billing-supported scripts are passed, so the simulated
		// answer can come from either set of scripted responses.
		SimulatedResponses responses = localServer.getResponses();
		SimulatedFlexionServerLogic.simulateGetItemDetails(itemType, itemIds,
				responses.onQueryItemDetailsFinishedResponses, responses.onQueryBillingSupportedResponses,
				itemsData, callback);
		// The caller's callback has already been answered by this point, and the write passes no
		// callback, so the caller never waits on the save and a failed save is reported to no one
		// here.
		if (itemsData.needToPersist()) {
			remoteDataGateway.setRemoteItemsData(itemsData, null);
		}
	}

	@Override
	public void onError(Exception e) {
		// The exception goes only to the log; the caller gets a fixed message with REQUEST_FAILED
		// and never sees the cause.
		FSdkTestLog.error("Failed to get items from remote flexion test data app", e);
		SimulatedFlexionServerLogic.simulateBillingError(BillingError.ResponseType.REQUEST_FAILED,
				"Failed to get items from remote flexion test data app", callback);
	}
}
