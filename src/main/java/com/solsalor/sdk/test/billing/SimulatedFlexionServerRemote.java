/*
 * Simulates a billing server whose item and purchase data live in a separate test-data app,
 * reached through a RemoteDataGateway. Nearly every operation first fetches remote items or
 * purchases asynchronously and then runs the shared SimulatedFlexionServerLogic on the fetched
 * data inside the gateway callback, reporting fetch failures as REQUEST_FAILED to the caller's
 * callback. A SimulatedFlexionServerLocal supplies the simulated responses and the signature
 * service, and handles isBillingSupported directly. State changes to pending purchases are written
 * back with setRemotePurchasesData after editing the fetched data.
 */
package com.solsalor.sdk.test.billing;

import android.app.Activity;
import android.content.Context;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.BillingException;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.OnConsumeFinishedCallback;
import com.solsalor.sdk.billing.OnPurchaseFinishedCallback;
import com.solsalor.sdk.billing.OnQueryBillingSupportedCallback;
import com.solsalor.sdk.billing.OnQueryGetPurchasesFinishedCallback;
import com.solsalor.sdk.billing.OnQueryItemDetailsFinishedCallback;
import com.solsalor.sdk.billing.Purchase;
import com.solsalor.sdk.billing.PurchaseState;

import java.util.List;
import java.util.concurrent.CountDownLatch;

class SimulatedFlexionServerRemote implements IFlexionBillingServer {

	private static void log(final String msg) {
		FSdkTestLog.debug("Simulated Server (connects to remote app): " + msg);
	}
	/**
	 * Built first in the constructor because the gateway needs its signature service; also the
	 * source of simulated responses for every handler.
	 */
	private final SimulatedFlexionServerLocal localServer;
	/**
	 * Result slot for hasPendingPurchase, written by the fetch callback and read after the latch
	 * releases; shared across calls on this instance.
	 */
	private boolean hasPendingPurchase = false;

	private final RemoteDataGateway remoteDataGateway;

	/**
	 * Order matters: localServer must exist before remoteDataGateway is created, since the gateway
	 * receives localServer's signature service.
	 */
	public SimulatedFlexionServerRemote (final Context context) {
		localServer = new SimulatedFlexionServerLocal(context);
		remoteDataGateway = new RemoteDataGateway(context, localServer.getSignatureService());
	}

	@Override
	public void consumePurchase(final String token, final OnConsumeFinishedCallback callback)
		throws BillingException {

		// The handler carries the token and callback; it runs only after the remote purchases
		// arrive, so the consume result depends on that fetch.
		final RemoteConsumePurchaseCallbackHandler handler =
			new RemoteConsumePurchaseCallbackHandler(token,
				localServer.getResponses(),
				remoteDataGateway, callback);

		log("consumePurchase(" + token + ", " + callback + ")");
		remoteDataGateway.getRemotePurchasesData(handler);
	}

	@Override
	public void dispose() {
		// Closes the gateway connection; remote calls made after this point cannot reach the
		// test-data app.
		remoteDataGateway.closeConnection();
	}

	@Override
	public void getItemDetails(final ItemType itemType, final List<String> itemIds,
							   final OnQueryItemDetailsFinishedCallback callback)
		throws BillingException {

		final RemoteGetItemDetailsCallbackHandler handler =
			new RemoteGetItemDetailsCallbackHandler(itemType, itemIds,
				callback, localServer,
				remoteDataGateway);

		log("getItemDetails(" + itemType + ", " + itemIds + "," + callback + ")");
		remoteDataGateway.getRemoteItemsData(handler);
	}

	@Override
	public void getPurchases(final ItemType itemType, final List<String> itemIds,
									   final OnQueryGetPurchasesFinishedCallback callback)
		throws BillingException {
		// Responses are read from the local server now, before the asynchronous fetch, and are
		// used when the callback runs.
		final SimulatedResponses simulatedResponses = localServer.getResponses();

		log("getPurchases(" + itemType + ", " + itemIds + "," + callback + ")");
		remoteDataGateway.getRemotePurchasesData(new RemoteDataGateway.IRemotePurchasesDataCallback() {
			@Override
			public void onSuccess(final SimulatedPurchasesDataRemote purchasesData) {
				// Runs the shared get-purchases logic on the freshly fetched remote purchases,
				// with the local simulated responses choosing the outcome.
				SimulatedFlexionServerLogic.simulateGetPurchases(itemType, itemIds,
					simulatedResponses.onQueryPurchasedFinishedResponses,
					simulatedResponses.onQueryBillingSupportedResponses,
					purchasesData,
					callback);
			}

			@Override
			public void onError(final Exception e) {
				FSdkTestLog.error("Failed to get purchases from remote flexion test data app", e);
				SimulatedFlexionServerLogic.simulateBillingError(
					BillingError.ResponseType.REQUEST_FAILED,
					"Failed to get purchases from remote flexion test data app",
					callback);
			}
		});
	}

	@Override
	public boolean hasPendingPurchase(final Item item) {
		// Reset before fetching so an onError result, which leaves the field untouched, makes the
		// method return false.
		hasPendingPurchase = false;
		final CountDownLatch fetched = new CountDownLatch(1);
		final RemoteDataGateway.IRemotePurchasesDataCallback callback = new RemoteDataGateway.IRemotePurchasesDataCallback() {
			@Override
			public void onSuccess(final SimulatedPurchasesDataRemote purchasesData) {

				final Purchase purchase = purchasesData.get(item.getType(), item.getId());
				// True only for an existing purchase of this item type and id in PENDING state; a
				// missing or PURCHASED entry gives false.
				hasPendingPurchase = purchase != null
					&& purchase.getState() == PurchaseState.PENDING;
				fetched.countDown();
			}

			@Override
			public void onError(final Exception e) {
				FSdkTestLog.error("Failed to update purchases from remote flexion test data app", e);
				fetched.countDown();
			}
		};

		log("hasPendingPurchase(" + item + ")");
		// Waits for the fetch (which ends in onError at the latest on the connection timeout), so
		// this must not run on the UI thread, where the connection arrives.
		remoteDataGateway.getRemotePurchasesData(callback);
		try {
			fetched.await();
		} catch (InterruptedException e) {
			// Restores the interrupt flag; the method then returns whatever the field holds, false
			// if the fetch had not completed.
			Thread.currentThread().interrupt();
		}
		return hasPendingPurchase;
	}

	@Override
	public void isBillingSupported(final ItemType itemType,
								   final OnQueryBillingSupportedCallback callback)
		throws BillingException {

		log("isBillingSupported(" + itemType + ", " + callback + ")... will call "
			+ "local server as remote isBillingSupported() is not supported yet!");
		// Delegates to the local server, so this answer never reflects the remote app's data.
		localServer.isBillingSupported(itemType, callback);
	}

	@Override
	public void launchPurchaseFlow(final Activity activity, final String itemId,
								   final ItemType itemType, final String developerPayload,
								   final OnPurchaseFinishedCallback callback)
		throws BillingException {

		// The item must exist in the remote items data before a purchase flow starts.
		remoteDataGateway.getRemoteItemsData(new RemoteDataGateway.IRemoteItemsDataCallback() {
			@Override
			public void onError(final Exception e) {
				FSdkTestLog.error("Failed to validate purchasing item from remote flexion test data app", e);
				SimulatedFlexionServerLogic.simulateBillingError(BillingError.ResponseType.REQUEST_FAILED,
					"Failed to validate purchasing item from remote flexion test data app",
					callback);
			}

			@Override
			public void onSuccess(final SimulatedItemsDataRemote itemsData) {
				// Lookup is by both type and id, so an id registered under another type counts as
				// missing.
				final Item item = itemsData.get(itemType, itemId);
				if(item != null) {
					log("launchPurchaseFlow(" + Utils.className(activity) + ", " + itemId + ", "
						+ itemType + ", " + developerPayload + ", " + callback + ")");
					// Passes this remote server, not the local one, so later steps of the flow
					// (pending or successful purchase) go through the remote data.
					SimulatedFlexionServerLogic.launchPurchaseFlow(SimulatedFlexionServerRemote.this,
						activity, item, developerPayload,
						callback);
				} else {
					// Unknown items end the flow immediately with ITEM_UNAVAILABLE on the caller's
					// callback.
					SimulatedFlexionServerLogic.simulateBillingError(BillingError.ResponseType.ITEM_UNAVAILABLE,
						"Item NOT FOUND {ItemId: " + itemId + ", itemType: " + itemType + "}",
						callback );
				}
			}
		});
	}

	@Override
	public void pendingPurchaseToCanceled(final Item item) {
		final RemoteDataGateway.IRemotePurchasesDataCallback callback = new RemoteDataGateway.IRemotePurchasesDataCallback() {
			@Override
			public void onSuccess(final SimulatedPurchasesDataRemote purchasesData) {

				final Purchase purchase = purchasesData.get(item.getType(), item.getId());

				if (purchase != null && purchase.getState() == PurchaseState.PENDING) {
					// Canceling removes the pending purchase, keyed by item id, and does not store a
					// CANCELED state.
					purchasesData.data.get(item.getType()).remove(purchase.getItemId());
					// Writes the whole edited purchases data back to the remote app; no handler is
					// passed for the outcome of that write.
					remoteDataGateway.setRemotePurchasesData(purchasesData, null);
				}
			}

			@Override
			public void onError(final Exception e) {
				FSdkTestLog.error("Failed to update purchases from remote flexion test data app", e);
			}
		};

		log("pendingPurchaseToCanceled(" + item + ")");
		remoteDataGateway.getRemotePurchasesData(callback);
	}

	@Override
	public void pendingPurchaseToPurchased(final Item item) {
		final RemoteDataGateway.IRemotePurchasesDataCallback callback = new RemoteDataGateway.IRemotePurchasesDataCallback() {
			@Override
			public void onSuccess(final SimulatedPurchasesDataRemote purchasesData) {

				final Purchase purchase = purchasesData.get(item.getType(), item.getId());
				if (purchase != null && purchase.getState() == PurchaseState.PENDING) {
					// Copies every field of the pending purchase, including its original purchase
					// time and token, but with PURCHASED state; the constructor rebuilds the JSON
					// and signature, so the signed data reflects the new state.
					final SimulatedPurchase purchased = new SimulatedPurchase(
							purchase.getItemType(),
							purchase.getOrderId(),
							purchase.getItemId(),
							purchase.getPurchaseTime(),
							PurchaseState.PURCHASED,
							purchase.getDeveloperPayload(),
							purchase.getToken(),
							localServer.getSignatureService());

					// Same item id key, so the pending entry is replaced in place.
					purchasesData.data.get(item.getType()).put(purchase.getItemId(), purchased);
					remoteDataGateway.setRemotePurchasesData(purchasesData, null);
				}
			}

			@Override
			public void onError(final Exception e) {
				// A fetch failure is only logged; the pending purchase stays pending and nothing
				// is reported to a caller.
				FSdkTestLog.error("Failed to update purchases from remote flexion test data app", e);
			}
		};

		log("pendingPurchaseToPurchased(" + item + ")");
		remoteDataGateway.getRemotePurchasesData(callback);
	}

	@Override
	public void simulateBillingError(final BillingError.ResponseType response, final String msg,
									 final OnPurchaseFinishedCallback callback) {
		log("simulateBillingError(" + response + ", " + msg + ", " + callback + ")");
		// Needs no remote data, so it goes straight to the shared logic without a fetch.
		SimulatedFlexionServerLogic.simulateBillingError(response, msg, callback);
	}

	@Override
	public void simulatePendingPurchase(final Item item, final String developerPayload,
										final OnPurchaseFinishedCallback callback) {
		final RemoteGetPurchasesCallbackHandler handler =
			new RemoteGetPurchasesCallbackHandler(item, developerPayload,
				remoteDataGateway,
				localServer.getResponses(),
				callback)
			{
				@Override
				void executeLogicAfterGetFromRemote(
					final SimulatedPurchasesDataRemote purchasesData) {
					// Runs on the fetched remote purchases and hands the handler's TEMP_CALL_BACK
					// to the logic instead of the caller's callback.
					SimulatedFlexionServerLogic.simulatePendingPurchase(item, developerPayload,
						simulatedResponses.onQueryBillingSupportedResponses,
						purchasesData,
						TEMP_CALL_BACK,
						localServer.getSignatureService());
				}
			};

		log("simulatePendingPurchase(" + item + ", " + developerPayload + ", "
				+ callback + ")");
		remoteDataGateway.getRemotePurchasesData(handler);
	}

	@Override
	public void simulateSuccessfulPurchase(final Item item, final String developerPayload,
										   final OnPurchaseFinishedCallback callback) {

		final RemoteGetPurchasesCallbackHandler handler =
			new RemoteGetPurchasesCallbackHandler(item, developerPayload,
				remoteDataGateway,
				localServer.getResponses(),
				callback)
			{
				@Override
				void executeLogicAfterGetFromRemote(final SimulatedPurchasesDataRemote purchasesData) {
					// Same structure as simulatePendingPurchase; only the logic call differs,
					// recording a completed purchase instead of a pending one.
					SimulatedFlexionServerLogic.simulateSuccessfulPurchase(item, developerPayload,
						simulatedResponses.onQueryBillingSupportedResponses,
						purchasesData,
						TEMP_CALL_BACK,
						localServer.getSignatureService());
				}
			};

		log("simulateSuccessfulPurchase(" + item + ", " + developerPayload + ", "
			+ callback + ")");
		remoteDataGateway.getRemotePurchasesData(handler);
	}
}
