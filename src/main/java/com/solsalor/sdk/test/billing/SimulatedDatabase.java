/*
 * Builds the local server's store. Items are loaded from the test data each time a store is built.
 * Purchases are read from storage and are seeded from the test data only when nothing was loaded.
 * Seeded purchases are first rebuilt with a signature made from the test data's private key.
 */
package com.solsalor.sdk.test.billing;

import android.content.Context;

import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.Purchase;

import java.util.HashMap;
import java.util.Map;

/**
 * The store of the local simulated server: the descriptor's items, and the purchases kept in the
 * app's internal storage. The descriptor's purchases seed the store only while nothing is stored.
 */
class SimulatedDatabase {

	final SimulatedItemsData ITEMS;
	final SimulatedPurchasesData PURCHASES;

	private static SimulatedDatabase instance;

	/** The app's one store: every local server of the process reads and writes the same items and purchases. */
	static synchronized SimulatedDatabase getInstance(Context context, BillingTestData billingTestData) {
		// Only the first call's test data counts; later calls with other test data get the
		// existing store unchanged.
		if (instance == null) {
			// The application context is kept so the process-wide store never holds on to an
			// activity.
			instance = new SimulatedDatabase(context.getApplicationContext(), billingTestData);
		}
		return instance;
	}

	SimulatedDatabase(Context context, BillingTestData billingTestData) {
		ITEMS = new SimulatedItemsData(context);
		// Items come from the test data every time a store is built, unlike purchases below.
		ITEMS.populateWith(billingTestData.getItems());

		PURCHASES = new SimulatedPurchasesData(context);
		// Seeding happens only when nothing was loaded, so purchases saved in an earlier run are
		// kept instead of being reset to the test data's purchases.
		if (PURCHASES.data == null) {
			PURCHASES.populateWith(signed(billingTestData.getPurchases(),
					new SignatureService(billingTestData.getPrivateKey())));
		}
	}

	/** Purchases read from XML have no JSON or signature: they are made again through the signing constructor. */
	private static Map<ItemType, Map<String, Purchase>> signed(Map<ItemType, Map<String, Purchase>> purchases,
			SignatureService signatureService) {
		// Item types are kept as outer keys, and each inner map is rebuilt keyed by the purchase's
		// own item id, so two purchases with the same item id under one type leave only the last
		// one iterated.
		Map<ItemType, Map<String, Purchase>> result = new HashMap<ItemType, Map<String, Purchase>>();
		for (Map.Entry<ItemType, Map<String, Purchase>> entry : purchases.entrySet()) {
			Map<String, Purchase> byItemId = new HashMap<String, Purchase>();
			for (Purchase p : entry.getValue().values()) {
				byItemId.put(p.getItemId(), new SimulatedPurchase(p.getItemType(), p.getOrderId(), p.getItemId(),
						p.getPurchaseTime(), p.getState(), p.getDeveloperPayload(), p.getToken(), signatureService));
			}
			result.put(entry.getKey(), byItemId);
		}
		return result;
	}
}
