/*
 * Two-level lookup: items or purchases are stored under their type, then under their item id, and
 * getAll returns one type's map keyed by item id. The purchase store can also consume, fetch and
 * remove purchases by purchase token.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.Purchase;

import java.util.Collection;
import java.util.Map;

/**
 * A store of items or purchases, by item type and then by item id.
 */
interface IData<T> {

	void add(T t);

	void addAll(Collection<T> ts);

	T get(ItemType itemType, String itemId);

	/** @return null when nothing of that type is stored */
	Map<String, T> getAll(ItemType itemType);

	interface IItemsTestData extends IData<Item> {
	}

	interface IPurchasesTestData extends IData<Purchase> {

		boolean consume(Purchase purchase);

		Purchase get(String purchaseToken);

		Purchase remove(String purchaseToken);
	}
}
