/* Stand-in for Huawei IAP (com.huawei.hms:iap): a purchase's data, read from its JSON. */
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    /**
     * Only PURCHASED is defined here; the real class also has canceled and refunded states.
     */
    public static class PurchaseState {
        public static final int PURCHASED = 0;
    }

    private final JSONObject mJson;

    public InAppPurchaseData(String json) throws JSONException {
        mJson = new JSONObject(json);
    }

    public String getProductId() {
        return mJson.optString("productId");
    }

    public String getPurchaseToken() {
        return mJson.optString("purchaseToken");
    }

    public int getPurchaseState() {
        return mJson.optInt("purchaseState", -1);
    }
}
