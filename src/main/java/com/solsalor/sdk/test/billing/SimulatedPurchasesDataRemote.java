/*
 * Holds simulated purchases that arrive as a list of ParcelablePurchase and converts them in both
 * directions. The constructor groups the list into the inherited data map, keyed first by item
 * type and then by item id, and toParcelablePurchases flattens that map back into a list.
 * persist() stores nothing itself; it only raises the needToPersist flag, which callers read
 * through needToPersist() to decide whether the data must be sent on. restore() is empty.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.Purchase;
import com.solsalor.sdk.billing.PurchaseState;
import com.solsalor.sdk.test.service.billing.ParcelablePurchase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SimulatedPurchasesDataRemote extends SimulatedPurchasesData {
	/**
	 * Static, so each constructor call replaces the service that toPurchase hands to every
	 * SimulatedPurchase it builds, for all instances of this class.
	 */
	private static SignatureService signatureService;
	
	/** Set by persist(). */
	private volatile boolean needToPersist;
	
	public SimulatedPurchasesDataRemote(List<ParcelablePurchase> allParcelablePurchases, SignatureService signatureService) {
		super(null);
		SimulatedPurchasesDataRemote.signatureService = signatureService;
		// A null list leaves data null rather than an empty map.
		this.data = convertToPurchases(allParcelablePurchases);
	}
	
	// Convert

	private static List<ParcelablePurchase> convertToParcelable(HashMap<ItemType, Map<String, Purchase>> allPurchases) {
		// A null map gives a null list, not an empty one; list order follows HashMap iteration and
		// is not guaranteed.
		if (allPurchases != null) {
			List<ParcelablePurchase> parcelablePurchases = new ArrayList<ParcelablePurchase>();
			for (ItemType itemType : allPurchases.keySet()) {
				Map<String, Purchase> itemTypePurchases = allPurchases.get(itemType);
				for (String itemId : itemTypePurchases.keySet()) {
					parcelablePurchases.add(toParcelablePurchase(itemTypePurchases.get(itemId)));
				}
			}
			return parcelablePurchases;
		}
		return null; // Nothing in remote.
	}

	private static HashMap<ItemType, Map<String, Purchase>> convertToPurchases(List<ParcelablePurchase> allPurchasesParcelable) {
		if (allPurchasesParcelable != null) {
			HashMap<ItemType, Map<String, Purchase>> purchases = new HashMap<ItemType, Map<String,Purchase>>();
			for (ParcelablePurchase p : allPurchasesParcelable) {
				Purchase pur = toPurchase(p);
				if (!purchases.containsKey(pur.getItemType())) {
					purchases.put(pur.getItemType(), new HashMap<String, Purchase>());
				}
				// A later entry with the same type and item id replaces an earlier one, so two
				// list entries for item "a" of one type keep only the last in list order.
				purchases.get(pur.getItemType()).put(pur.getItemId(), pur);
			}
			return purchases;
		}
		return null; // Nothing in remote.
	}
	
	private static ParcelablePurchase toParcelablePurchase(Purchase p) {
		ParcelablePurchase pp = new ParcelablePurchase();
		// Item type and state must be non-null here because toString is called on them; toPurchase
		// turns these strings back with valueOf.
		pp.typeStr = p.getItemType().toString();
		pp.itemId = p.getItemId();
		pp.orderId = p.getOrderId();
		pp.purchaseTime = p.getPurchaseTime();
		pp.stateStr = p.getState().toString();
		pp.devPayload = p.getDeveloperPayload();
		pp.token = p.getToken();
		return pp;
	}
	
	private static Purchase toPurchase(ParcelablePurchase pp) {
		// Null strings stay null fields instead of being passed to valueOf.
		ItemType type = pp.typeStr != null ? ItemType.valueOf(pp.typeStr) : null;
		String orderId = pp.orderId;
		String itemId = pp.itemId;
		Date purchaseTime = pp.purchaseTime;
		PurchaseState state = pp.stateStr != null ? PurchaseState.valueOf(pp.stateStr) : null;
		String developerPayload = pp.devPayload;
		String token = pp.token;
		// Uses the static signatureService set by the most recent constructor call.
		return new SimulatedPurchase(type, orderId, itemId, purchaseTime, state, developerPayload, token, signatureService);
	}
	
	// Store/restore
	
    public boolean needToPersist() {
    	return needToPersist;
	}
	
	/** Only marks that the data needs to be persisted. */
	@Override
	void persist() {
		needToPersist = true;
	}

	/** Nothing to restore. */
	@Override
	void restore() {
	}
	
	public List<ParcelablePurchase> toParcelablePurchases() {
		return convertToParcelable(this.data);
	}
}
