/*
 * Adapts item data received from the remote test-data app as a list of ParcelableItem to the
 * type-then-id map used by SimulatedItemsData, and converts it back for sending. persist only
 * raises a flag that the owner reads through needToPersist, and restore does nothing, since the
 * data arrives in the constructor.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.test.service.billing.ParcelableItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SimulatedItemsDataRemote extends SimulatedItemsData {

	/**
	 * Volatile so a flag raised by persist on one thread is visible to another thread that later
	 * checks needToPersist.
	 */
	private volatile boolean needToPersist;

	public SimulatedItemsDataRemote(final List<ParcelableItem> parcelableItems) {
		// No context is passed up; data is replaced right after from the parcel list.
		super(null);
		data = convertToItems(parcelableItems);
	}

	/**
	 * Groups items by type, then by id; a later parcel with the same type and id overwrites an
	 * earlier one, and a null list gives null data.
	 */
	private static HashMap<ItemType, Map<String, Item>> convertToItems(
		final List<ParcelableItem> parcelableItems) {
		if (parcelableItems != null) {
			final HashMap<ItemType, Map<String, Item>> items = new HashMap<>();

			for (ParcelableItem parcelableItem : parcelableItems) {
				final Item item = toItem(parcelableItem);

				if (!items.containsKey(item.getType())) {
					items.put(item.getType(), new HashMap<String, Item>());
				}
				items.get(item.getType()).put(item.getId(), item);
			}
			return items;
		} else {
			return null;
		}
	}

	private static List<ParcelableItem> convertToParcelable(
		final HashMap<ItemType, Map<String, Item>> data2) {
		if (data2 != null) {
			final List<ParcelableItem> parcels = new ArrayList<>();

			for (final ItemType type : data2.keySet()) {
				for (final String id : data2.get(type).keySet()) {
					parcels.add(toParcelableItem(data2.get(type).get(id)));
				}
			}
			return parcels;
		} else {
			return null;
		}
	}

	private static Item toItem(final ParcelableItem parcelableItem) {
		final String id = parcelableItem.itemId;
		// A null typeStr gives a null type, which the SimulatedItem constructor rejects with
		// IllegalArgumentException; an unknown name makes valueOf throw.
		final ItemType type = parcelableItem.typeStr != null
			? ItemType.valueOf(parcelableItem.typeStr) : null;
			final String price = parcelableItem.price;
			final String title = parcelableItem.title;
			final String desc = parcelableItem.description;
			final Long priceMicros = parcelableItem.priceAmountMicros;
			final String priceCurrency = parcelableItem.priceCurrencyCode;

			return new SimulatedItem(id, type, price, title, desc, priceMicros, priceCurrency);
	}

	private static ParcelableItem toParcelableItem(final Item item) {
		final ParcelableItem parcelableItem = new ParcelableItem();
		parcelableItem.itemId = item.getId();
		// The type string written here must be one that toItem's ItemType.valueOf accepts, so
		// items survive a round trip.
		parcelableItem.typeStr = item.getType().toString();
		parcelableItem.price = item.getPrice();
		parcelableItem.title = item.getTitle();
		parcelableItem.description = item.getDescription();
		parcelableItem.priceAmountMicros = item.getPriceAmountMicros();
		parcelableItem.priceCurrencyCode = item.getPriceCurrencyCode();

		return parcelableItem;
	}

	public boolean needToPersist() {
		return needToPersist;
	}

	@Override
	void persist() {
		needToPersist = true;
	}

	@Override
	void restore() {
	}

	public List<ParcelableItem> toParcelableItems() {
		return convertToParcelable(data);
	}
}
