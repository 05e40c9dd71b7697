/*
 * Handles one descriptor element in two phases. First the XML parser calls parseXml to copy the
 * element's attributes and validateXml to require the file attribute. Later, loadGooglePlayCsvFile
 * reads that asset through the parent parser's AssetManager, parses it with GooglePlayCsvParser
 * and maps each product to a SimulatedItem through toItem.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads &lt;gpItemCsvImport file=".." locale=".." country=".." priceCurrencyCode=".."/&gt; and turns the
 * products of that Google Play CSV asset into items. Title and description come from the given
 * locale (else the product's first one), the price from the given country (else the first one).
 * Products of purchase type "subscription" become SUBSCRIPTION items, the others IN_APP.
 */
class GooglePlayCsvImporter implements XmlParserUtil.IXmlParser {

	/**
	 * Path inside the app's assets. The other three fields stay null when their attributes are
	 * absent.
	 */
	private String assetFilePath;
	private String locale;
	private String country;
	private String priceCurrencyCode;

	String getAssetFilePath() {
		return assetFilePath;
	}

	Set<Item> loadGooglePlayCsvFile(DescriptorXmlParser parent) throws Exception {
		Set<GooglePlayProduct> products;
		InputStream is = parent.assetManager.open(assetFilePath);
		try {
			products = new GooglePlayCsvParser(assetFilePath).parse(is);
		} finally {
			// Closed in finally so that a parse failure does not leak the asset stream. The
			// failure still reaches the caller.
			is.close();
		}
		Set<Item> items = new HashSet<Item>();
		for (GooglePlayProduct product : products) {
			items.add(toItem(product));
		}
		return items;
	}

	private Item toItem(GooglePlayProduct product) {
		GooglePlayProduct.ProductLocale productLocale = product.getProductLocale(locale);
		if (productLocale == null) {
			Iterator<GooglePlayProduct.ProductLocale> all = product.getProductLocales().iterator();
			// If the product has no locales at all, the title falls back to the product id and the
			// description stays null.
			productLocale = all.hasNext() ? all.next() : null;
		}
		GooglePlayProduct.LocalisedPrice localisedPrice = product.getLocalisedPrice(country);
		if (localisedPrice == null) {
			localisedPrice = product.getDefaultLocalisedPrice();
		}
		// Case is ignored, so "Subscription" also gives SUBSCRIPTION. A missing purchase type
		// gives IN_APP.
		ItemType type = "subscription".equalsIgnoreCase(product.getPurchaseType()) ? ItemType.SUBSCRIPTION : ItemType.IN_APP;
		String title = productLocale != null ? productLocale.getTitle() : product.getProductId();
		String description = productLocale != null ? productLocale.getDescription() : null;
		String price = null;
		Long priceAmountMicros = null;
		if (localisedPrice != null) {
			// Example: formatted price "0,99" with priceCurrencyCode "EUR" gives "0,99 EUR".
			// Without that attribute the price stays "0,99" and the item's currency code is null.
			price = localisedPrice.getFormattedPrice() + (priceCurrencyCode != null ? " " + priceCurrencyCode : "");
			priceAmountMicros = localisedPrice.getMicroUnitsPrice();
		}
		return new SimulatedItem(product.getProductId(), type, price, title, description, priceAmountMicros,
				priceCurrencyCode);
	}

	@Override
	public void parseXml(XmlPullParser parser, String ns) throws Exception {
		assetFilePath = parser.getAttributeValue(ns, "file");
		locale = parser.getAttributeValue(ns, "locale");
		country = parser.getAttributeValue(ns, "country");
		priceCurrencyCode = parser.getAttributeValue(ns, "priceCurrencyCode");
	}

	@Override
	public void validateXml() throws Exception {
		if (assetFilePath == null || assetFilePath.length() == 0) {
			throw new IllegalArgumentException("gpItemCsvImport must name the CSV asset in its file attribute!");
		}
	}

	@Override
	public String xmlTagName() {
		return "gpItemCsvImport";
	}
}
