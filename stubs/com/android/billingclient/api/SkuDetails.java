/*
 * Stand-in for Google Play Billing (com.android.billingclient), which is not on Maven Central:
 * only the members that the gateway's GooglePayManager calls. The store behind it is StandInPlayStore.
 */
package com.android.billingclient.api;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;

public class SkuDetails {
    private final String mSku;
    private final String mTitle;
    private final long mPriceAmountMicros;
    private final String mCurrency;

    SkuDetails(String sku, String title, long priceAmountMicros, String currency) {
        mSku = sku;
        mTitle = title;
        mPriceAmountMicros = priceAmountMicros;
        mCurrency = currency;
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Returns the title because no description is kept; the library returns the product's own
     * description.
     */
    public String getDescription() {
        return mTitle;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mCurrency;
    }

    public String getPrice() {
        return Currency.getInstance(mCurrency).getSymbol(Locale.US)
                + BigDecimal.valueOf(mPriceAmountMicros).movePointLeft(6).stripTrailingZeros().toPlainString();
    }
}
