/* Stand-in for Huawei IAP (com.huawei.hms:iap): the request for a purchase page. */
package com.huawei.hms.iap.entity;

public class PurchaseIntentReq {
    private String mProductId;
    private String mDeveloperPayload;

    public void setProductId(String productId) {
        mProductId = productId;
    }

    public String getProductId() {
        return mProductId;
    }

    /**
     * Ignored here; the page request carries no price type.
     */
    public void setPriceType(int priceType) {
    }

    public void setDeveloperPayload(String developerPayload) {
        mDeveloperPayload = developerPayload;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}
