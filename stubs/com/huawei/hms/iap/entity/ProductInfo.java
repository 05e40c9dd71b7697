/* Stand-in for Huawei IAP (com.huawei.hms:iap): one product of the catalog. */
package com.huawei.hms.iap.entity;

import java.util.Locale;

public class ProductInfo {
    private final String mProductId;
    private final String mName;
    private final long mMicrosPrice;
    private final String mCurrency;

    public ProductInfo(String productId, String name, long microsPrice, String currency) {
        mProductId = productId;
        mName = name;
        mMicrosPrice = microsPrice;
        mCurrency = currency;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getProductName() {
        return mName;
    }

    /**
     * Returns the name again; the real product has its own description.
     */
    public String getProductDesc() {
        return mName;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public long getMicrosPrice() {
        return mMicrosPrice;
    }

    public String getPrice() {
        return String.format(Locale.US, "%s %.2f", mCurrency, mMicrosPrice / 1e6);
    }
}
