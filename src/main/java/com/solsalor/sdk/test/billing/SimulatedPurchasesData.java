/*
 * Keeps simulated purchases grouped by item type and item id on top of AbsData, which handles
 * storage under the given names. Lookups and removals by token scan every entry, while consume
 * removes by type and item id; both removals call persist after changing the map. Every
 * data-touching method synchronizes on this instance.
 */
package com.solsalor.sdk.test.billing;

import android.content.Context;

import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.Purchase;

class SimulatedPurchasesData extends AbsData<Purchase> implements IData.IPurchasesTestData {

	public SimulatedPurchasesData(final Context context) {
		// AbsData receives the storage name and a label for this data set.
		super(context, "flexionSdkTest_purchases", "purchases data");
	}

	@Override
	public synchronized boolean consume(final Purchase purchase) {

		if (data.get(purchase.getItemType()).containsKey(purchase.getItemId())) {
			data.get(purchase.getItemType()).remove(purchase.getItemId());
			persist();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Purchase get(final String purchaseToken) {
		synchronized(this) {
			if (data != null) {
				for (final ItemType type : data.keySet()) {
					for (final String sku : data.get(type).keySet()) {
						final Purchase purchase = data.get(type).get(sku);

						if (purchaseToken.equals(purchase.getToken())) {
							return purchase;
						}
					}
				}
			}
			return null;
		}
	}

	@Override
	String getItemId(final Purchase data) {
		return data.getItemId();
	}

	@Override
	ItemType getItemType(final Purchase data) {
		return data.getItemType();
	}

	@Override
	public synchronized Purchase remove(final String purchaseToken) {

		if (data != null) {
			for (final ItemType type : data.keySet()) {
				for (final String sku : data.get(type).keySet()) {
					final Purchase purchase = data.get(type).get(sku);

					if (purchaseToken.equals(purchase.getToken())) {
						// The method returns right after removing, which avoids a
						// ConcurrentModificationException.
						data.get(type).remove(sku);
						persist();
						return purchase;
					}
				}
			}
		}
		return null;
	}
}
