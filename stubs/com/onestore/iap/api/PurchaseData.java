/*
 * Stand-in for the ONE store IAP SDK (com.onestore.iap.api, API v5), which no registry serves:
 * only the members that the gateway calls. The store behind it is StandInOneStore.
 */
package com.onestore.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {
    private final String mPurchaseData;
    private final String mSignature;
    private final JSONObject mJson;

    public PurchaseData(String purchaseData, String signature) {
        mPurchaseData = purchaseData;
        mSignature = signature;
        JSONObject json;
        try {
            json = new JSONObject(purchaseData);
        } catch (JSONException | NullPointerException e) {
            json = new JSONObject();
        }
        mJson = json;
    }

    public String getPurchaseData() {
        return mPurchaseData;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getProductId() {
        return mJson.optString("productId");
    }

    public String getPurchaseToken() {
        return mJson.optString("purchaseToken");
    }

    public String getDeveloperPayload() {
        return mJson.optString("developerPayload");
    }

    @Override
    public String toString() {
        return "PurchaseData{" + mPurchaseData + "}";
    }
}
