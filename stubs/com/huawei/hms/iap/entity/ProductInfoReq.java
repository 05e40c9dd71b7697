/* Stand-in for Huawei IAP (com.huawei.hms:iap): the product query. */
package com.huawei.hms.iap.entity;

import java.util.List;

public class ProductInfoReq {
    private List<String> mProductIds;

    /**
     * Ignored here; products of any type are returned.
     */
    public void setPriceType(int priceType) {
    }

    public void setProductIds(List<String> productIds) {
        mProductIds = productIds;
    }

    public List<String> getProductIds() {
        return mProductIds;
    }
}
