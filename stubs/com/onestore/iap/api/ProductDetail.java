/*
 * Stand-in for the ONE store IAP SDK (com.onestore.iap.api, API v5), which no registry serves:
 * only the members that the gateway calls. The store behind it is StandInOneStore.
 */
package com.onestore.iap.api;

public class ProductDetail {
    private final String mProductId;
    private final String mTitle;
    private final String mPrice;

    ProductDetail(String productId, String title, String price) {
        mProductId = productId;
        mTitle = title;
        mPrice = price;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getTitle() {
        return mTitle;
    }

    /** The price in won, e.g. "1100". */
    public String getPrice() {
        return mPrice;
    }

    @Override
    public String toString() {
        return "ProductDetail{" + mProductId + ", " + mTitle + ", " + mPrice + "}";
    }
}
