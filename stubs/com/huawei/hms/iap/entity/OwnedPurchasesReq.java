/* Stand-in for Huawei IAP (com.huawei.hms:iap): the owned-purchases request. */
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    /**
     * Ignored here, so every owned purchase is listed, whatever its type.
     */
    public void setPriceType(int priceType) {
    }
}
