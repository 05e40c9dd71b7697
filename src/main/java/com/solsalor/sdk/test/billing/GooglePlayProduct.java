/*
 * Holds one product read from the CSV export: its id, state and purchase type, two flags parsed
 * from text, and per-locale texts and per-country prices. The Builder collects raw strings and
 * lists; build hands them to the private constructor, which turns the flags into booleans and
 * indexes locales and prices in insertion-ordered maps, so the first price listed acts as the
 * default.
 */
package com.solsalor.sdk.test.billing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class GooglePlayProduct {

	private final String productId;
	private final String publishedState;
	private final String purchaseType;
	private final boolean autoTranslate;
	private final Map<String,ProductLocale> productLocales;
	private final boolean autoFillPrices;
	private final Map<String,LocalisedPrice> localisedPrices;
	
	private GooglePlayProduct(String productId,
			String publishedState, String purchaseType, String autoTranslate, List<ProductLocale> productLocalesArray, String autoFillPrices,
			List<LocalisedPrice> localisedPricesArray) {
		this.productId = productId;
		this.publishedState = publishedState;
		this.purchaseType = purchaseType;
		// Boolean.parseBoolean gives true only for "true" in any case; anything else, including
		// the builder's empty default, gives false.
		this.autoTranslate = Boolean.parseBoolean(autoTranslate);
		productLocales = new LinkedHashMap<String, GooglePlayProduct.ProductLocale>();
		// Keyed by locale; a repeated locale replaces the earlier entry's value but keeps that
		// entry's original place in the iteration order.
		for (ProductLocale productLocale : productLocalesArray) {
			productLocales.put(productLocale.locale, productLocale);
		}
		this.autoFillPrices = Boolean.parseBoolean(autoFillPrices);
		localisedPrices = new LinkedHashMap<String, GooglePlayProduct.LocalisedPrice>();
		for (LocalisedPrice localisedPrice : localisedPricesArray) {
			localisedPrices.put(localisedPrice.country, localisedPrice);
		}
	}

	/**
	 * Returns the first price in the file's order, or null when the product has none.
	 */
	public LocalisedPrice getDefaultLocalisedPrice() {
		if (localisedPrices.size() == 0) {
			return null;
		}
		return localisedPrices.values().iterator().next();
	}
	
	/**
	 * A null or empty country falls back to the default price; an unknown country gives null.
	 */
	public LocalisedPrice getLocalisedPrice(String country) {
		if (country == null || country.length() == 0) {
			return getDefaultLocalisedPrice();
		}
		return localisedPrices.get(country);
	}
	
	public Collection<LocalisedPrice> getLocalisedPrices() {
		return localisedPrices.values();
	}
	
	public String getProductId() {
		return productId;
	}

	/**
	 * Unlike prices, a null or empty locale gives null rather than a default entry.
	 */
	public ProductLocale getProductLocale(String locale) {
		if (locale == null || locale.length() == 0) {
			return null;
		}
		return productLocales.get(locale);
	}
	
	public Collection<ProductLocale> getProductLocales() {
		return productLocales.values();
	}

	public String getPublishedState() {
		return publishedState;
	}

	public String getPurchaseType() {
		return purchaseType;
	}

	public boolean isAutoFillPrices() {
		return autoFillPrices;
	}

	public boolean isAutoTranslate() {
		return autoTranslate;
	}

	/**
	 * Fields start as empty strings and empty lists, so a build with nothing set yields empty
	 * text, false flags and no locales or prices. The product copies the lists' contents into its
	 * own maps.
	 */
	public static class Builder {

		private String productId = ""; // Product Id
		private String publishedState = ""; // Published State
		private String purchaseType = ""; // Purchase Type
		private String autoTranslate = ""; // Auto Translate
		private List<ProductLocale> productLocales = new ArrayList<GooglePlayProduct.ProductLocale>(); // Locale
		private String autoFillPrices = ""; // Auto Fill Prices
		private List<LocalisedPrice> localisedPrices = new ArrayList<GooglePlayProduct.LocalisedPrice>(); // Price
		
		public Builder autoFillPrices(String s) {
			this.autoFillPrices = s;
			return this;
		}
		
		public Builder autoTranslate(String s) {
			this.autoTranslate = s;
			return this;
		}
		
		public GooglePlayProduct build() {
			return new GooglePlayProduct(productId, publishedState, purchaseType, autoTranslate, productLocales, autoFillPrices, localisedPrices);
		}
		
		public Builder localisedPrice(String country, String microUnitsPrice) {
			localisedPrices.add(new LocalisedPrice(country, microUnitsPrice));
			return this;
		}
		
		public Builder productId(String productId) {
			this.productId = productId;
			return this;
		}
		
		public Builder productLocale(String locale, String title, String description) {
			productLocales.add(new ProductLocale(locale, title, description));
			return this;
		}
		
		public Builder publishedState(String publishedState) {
			this.publishedState = publishedState;
			return this;
		}
		
		public Builder purchaseType(String purchaseType) {
			this.purchaseType = purchaseType;
			return this;
		}
	}
	
	public static class LocalisedPrice {
	
		private final String country;
		
		private final Long microUnitsPrice;
		
		private LocalisedPrice(String country, String microUnitsPrice) {
			this.country = country;
			// Long.valueOf throws NumberFormatException for a non-numeric or empty amount, which
			// happens while the builder is still collecting values.
			this.microUnitsPrice = Long.valueOf(microUnitsPrice);
		}
		
		public String getCountry() {
			return country;
		}
		
		/** Returns the amount in units of the local currency, e.g: "2.1" for 2100000 micro-units */
		public String getFormattedPrice() {
			// Divides by one million in float arithmetic, e.g. 990000 gives "0.99"; the float's
			// own string form is used, so 2000000 gives "2.0".
			return "" + (getMicroUnitsPrice() / 1e6f);
		}
		
		/** Returns the amount in micro-units of the local currency. e.g: 2100000 for an amount of $2.1 */
		public Long getMicroUnitsPrice() {
			return microUnitsPrice;
		}
	}
	
	public static class ProductLocale {
	
		private final String locale;
		private final String title;
		private final String description;

		public ProductLocale(String locale, String title, String description) {
			this.locale = locale;
			this.title = title;
			this.description = description;
		}
		
		public String getDescription() {
			return description;
		}
		
		public String getLocale() {
			return locale;
		}
		
		public String getTitle() {
			return title;
		}
	}
}
