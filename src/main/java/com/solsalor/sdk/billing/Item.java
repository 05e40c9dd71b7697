/*
 * Store product. getPriceAmountMicros holds the price in millionths of the currency unit.
 */
package com.solsalor.sdk.billing;

public interface Item {

	String getId();

	ItemType getType();

	String getPrice();

	String getTitle();

	String getDescription();

	Long getPriceAmountMicros();

	String getPriceCurrencyCode();
}
