/*
 * Lets AbsData key items by type and then by id, by telling it how to read both from an item; the
 * file name and log label go to AbsData.
 */
package com.solsalor.sdk.test.billing;

import android.content.Context;

import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;

/**
 * Items held per item type and keyed by item id.
 */
class SimulatedItemsData extends AbsData<Item> implements IData.IItemsTestData {

	public SimulatedItemsData(final Context context) {
		super(context, "flexionSdkTest_items", "items data");
	}

	@Override
	String getItemId(final Item data) {
		return data.getId();
	}

	@Override
	ItemType getItemType(final Item data) {
		return data.getType();
	}
}
