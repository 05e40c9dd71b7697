/*
 * Holds the billing test fixture. This is the catalog items and existing purchases, each keyed by
 * type and then id, canned responses for billing-support, consume, item-details and owned-items
 * queries, a network delay and a flag for remote versus local test data. newInstance builds it by
 * parsing the FLEXION_XML asset. The add methods reject duplicates as entries arrive.
 * checkIntegrity then cross-checks that purchases and query conditions name defined items, so it
 * must run after everything is added. The getters return the live maps and response tables, not
 * copies.
 */
package com.solsalor.sdk.test.billing;

import android.content.Context;
import android.content.res.AssetManager;

import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.Purchase;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A POJO for holding all billing data.
 * 
 */
class BillingTestData {

	private static final String FLEXION_XML = "flexion.xml";

	public static BillingTestData newInstance(Context context) {
		BillingTestData data = null;
		try {
			AssetManager assets = context.getAssets();
			// Any failure in the chain becomes an IllegalStateException with the cause attached,
			// whether the asset is missing, unreadable or malformed.
			data = new DescriptorXmlParser(assets).parseXml(
				assets.open(FLEXION_XML)).getBillingData().getBillingTestData();
		} catch (Exception e) {
			throw new IllegalStateException(
				"Could not parse xml file: \""
						+ FLEXION_XML
						+ "\"... is it missing in assets dir?? This file is required at runtime for FlexionSDK (TEST mode)!",
				e);
		}
		return data;
	}

	/**
	 * In the code here, this flag feeds only toString and the useRemoteTestDataService accessor.
	 */
	private final boolean useRemoteTestDataService;
	private final Map<ItemType, Map<String, Item>> items = new HashMap<ItemType, Map<String, Item>>();
	private final Map<ItemType, Map<String, Purchase>> purchases = new HashMap<ItemType, Map<String, Purchase>>();
	private final AbsResponses.IsBillingSupportedResponses billingSupportedResponses = new AbsResponses.IsBillingSupportedResponses();
	private final AbsResponses.OnQueryItemFilterResponses ownedItems = new AbsResponses.OnQueryItemFilterResponses();
	private final AbsResponses.OnQueryItemFilterResponses itemDetails = new AbsResponses.OnQueryItemFilterResponses();
	private final AbsResponses.OnConsumePurchaseResponses consumeResponses = new AbsResponses.OnConsumePurchaseResponses();
	private final NetworkDelay networkDelay;

	private String privateKey;

	public BillingTestData(boolean useRemoteTestDataService, NetworkDelay networkDelay) {
		this.useRemoteTestDataService = useRemoteTestDataService;
		this.networkDelay = networkDelay;
	}

	/**
	 * Every item id listed in a condition must exist among the items of that condition's type; the
	 * type label only names which query failed in the message.
	 */
	private void checkConditionIntegrity(Set<OnQueryItemFilter> conditions, String type) {
		for (OnQueryItemFilter condition : conditions) {
			Set<String> itemIds = items.get(condition.type).keySet();
			for (String conditionItemId : condition.itemIds) {
				if (!itemIds.contains(conditionItemId)) {
					throw new IllegalStateException(
						type + " condition contains reference to a non-existing item! :- " + condition);
				}
			}
		}
	}

	/**
	 * Stops at the first duplicate; items added before it stay in the map.
	 */
	public void addAllItems(Set<? extends Item> items) {
		for (Item item : items) {
			addItem(item);
		}
	}

	/**
	 * Allows only one response per item type; defining a second one for the same type throws.
	 */
	public void addBillingSupportedResponse(ItemType type, OutputResponse response) {
		if (billingSupportedResponses.get(type) != null) {
			throw new IllegalStateException("Cannot define multiple billing supported responses for the same item type! [type: "
					+ type + "]");
		}
		billingSupportedResponses.put(type, response);
	}

	/**
	 * Allows only one consume response per token string.
	 */
	public void addConsumeResponses(String token, OutputResponse response) {
		if (consumeResponses.get(token) != null) {
			throw new IllegalStateException(
				"Cannot define multiple consume responses for the same token! [token: " + token + "]");
		}
		consumeResponses.put(token, response);
	}

	/**
	 * A new inner map needs no duplicate check because it is empty. Adding id x of type T twice
	 * creates the map and stores x the first time; the second time the map is found and x is
	 * present, so it throws.
	 */
	public void addItem(Item item) {
		ItemType itemType = item.getType();
		Map<String, Item> map = items.get(itemType);
		if (map == null) {
			map = new HashMap<String, Item>();
			items.put(itemType, map);
		} else if (map.get(item.getId()) != null) {
			throw new IllegalStateException("Cannot define multiple items with the same id and type! [id: " + item.getId()
					+ ", type: " + item.getType());
		}
		map.put(item.getId(), item);
	}

	/**
	 * Conditions are compared by OnQueryItemFilter equality, so two equal filters count as the
	 * same condition.
	 */
	public void addItemDetails(OnQueryItemFilter condition, OutputResponse response) {
		if (itemDetails.get(condition) != null) {
			throw new IllegalStateException(
				"Cannot define multiple getItemDetails responses with the same condition :- " + condition);
		}
		itemDetails.put(condition, response);
	}

	public void addOwnedItem(OnQueryItemFilter condition, OutputResponse response) {
		if (ownedItems.get(condition) != null) {
			throw new IllegalStateException(
				"Cannot define multiple getPurchases responses with the same input condition :- " + condition);
		}
		ownedItems.put(condition, response);
	}

	/**
	 * Purchases are keyed by item id, so a type holds at most one purchase per item. Tokens are
	 * compared only within the purchase's own type. A second purchase of type T on item b with the
	 * same token as item a's throws. The same token under another type is accepted, and the first
	 * purchase of a type skips the token loop.
	 */
	public void addPurchase(Purchase purchase) {
		ItemType itemType = purchase.getItemType();
		Map<String, Purchase> map = purchases.get(itemType);
		if (map == null) {
			map = new HashMap<String, Purchase>();
			purchases.put(itemType, map);
		} else if (map.get(purchase.getItemId()) != null) {
			throw new IllegalStateException(
				"Cannot define multiple purchases for the same item! [itemId: " + purchase.getItemId() + "]");
		} else {
			for (Purchase localPurchase : map.values()) {
				if (purchase.getToken().equals(localPurchase.getToken())) {
					throw new IllegalStateException(
						"Cannot define multiple purchases with same token! [token: " + purchase.getToken() + "]");
				}
			}
		}
		map.put(purchase.getItemId(), purchase);
	}

	/**
	 * Like addAllItems, this stops at the first rejected purchase and keeps the ones added before
	 * it.
	 */
	public void addPurchases(Set<? extends Purchase> purchases) {
		for (Purchase purchase : purchases) {
			addPurchase(purchase);
		}
	}

	/**
	 * Needs at least one item overall. Each purchase must then name an item id defined under the
	 * same type, and then both condition tables are checked.
	 */
	public void checkIntegrity() {
		if (getItems().isEmpty())
			throw new IllegalStateException("No items defined in the items list! There must be atleast 1 item defined!");

		for (ItemType itemType : purchases.keySet()) {
			Set<String> itemIds = items.get(itemType).keySet();
			for (String purchaseItemId : purchases.get(itemType).keySet()) {
				if (!itemIds.contains(purchaseItemId)) {
					throw new IllegalStateException("Purchases cannot reference non-existing items! :- "
							+ purchases.get(itemType).get(purchaseItemId));
				}
			}
		}

		// The label passed here only goes into the error message so the failing query table can be
		// identified.
		checkConditionIntegrity(ownedItems.keySet(), "getPurchases");
		checkConditionIntegrity(itemDetails.keySet(), "getItemDetails");

	}

	public AbsResponses.IsBillingSupportedResponses getBillingSupportedResponses() {
		return billingSupportedResponses;
	}

	public AbsResponses.OnConsumePurchaseResponses getConsumeResponses() {
		return consumeResponses;
	}

	public AbsResponses.OnQueryItemFilterResponses getItemDetails() {
		return itemDetails;
	}

	public Map<ItemType, Map<String, Item>> getItems() {
		return items;
	}

	public NetworkDelay getNetworkDelay() {
		return networkDelay;
	}

	public AbsResponses.OnQueryItemFilterResponses getOwnedItems() {
		return ownedItems;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public Map<ItemType, Map<String, Purchase>> getPurchases() {
		return purchases;
	}

	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}

	@Override
	public String toString() {
		// Builds a multi-line dump: the source file, the data mode, the delay, every item, every
		// purchase and then the four response tables.
		StringBuilder sb = new StringBuilder("XML FILE: " + FLEXION_XML);

		if (useRemoteTestDataService)
			sb.append("\nNeeds to connect to Remote Flexion Test Data app. Ensure that the Test Data app is installed in the same device as this app.");
		else
			sb.append("\nNeeds to use local storage for test data.");

		sb.append("\nNetwork delay is set to: ").append(networkDelay);

		sb.append("\nALL ITEMS:");
		if (items != null) {
			for (Map<String, Item> map : items.values()) {
				for (Item item : map.values()) {
					sb.append("\n" + item);
				}
			}

		}

		sb.append("\nALL EXISTING PURCHASES:");
		if (purchases != null) {
			for (Map<String, Purchase> map : purchases.values()) {
				for (Purchase purchase : map.values()) {
					sb.append("\n" + purchase);
				}
			}
		}

		sb.append("\nIS BILLING SUPPORTED RESPONSES:" + billingSupportedResponses)
				.append("\nCONSUME PURCHASE RESPONSES:" + consumeResponses)
				.append("\nGET ITEM DETAILS RESPONSES:" + itemDetails)
				.append("\nGET PURCHASES RESPONSES:" + ownedItems);

		return sb.toString();
	}

	public boolean useRemoteTestDataService() {
		return useRemoteTestDataService;
	}
}
