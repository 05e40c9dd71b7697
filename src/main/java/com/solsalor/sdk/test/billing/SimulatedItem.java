/*
 * Holds one simulated catalogue item with id, type, display price, title, description, price in
 * micros and currency code. It can be built in code, where the constructor validates id and type,
 * or filled from an XML item element through parseXml after the no-argument constructor. Identity
 * is the pair of type and id: equals, hashCode and compareTo all use just these two fields.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;

import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;

class SimulatedItem implements Item, Comparable<Item>, XmlParserUtil.IXmlParser, Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private ItemType type;
	private String price;
	private String title;
	private String description;

	private Long priceAmountMicros;
	private String priceCurrencyCode;

	public SimulatedItem() {
	}

	/**
	 * Creates a SimulatedItem with a price of {@code £99.99}
	 * @param id	The id of the simulated item
	 * @param type	The type of the simulated item
	 */
	public SimulatedItem(final String id, final ItemType type) {
		// Defaults title to the id and description to id + " description"; 99990000 micros is
		// 99.99 at one million micros per unit, matching the "£99.99" string.
		this(id, type, "£99.99", id, id + " description", 99990000L, "GBP");
	}

	/**
	 * Creates a SimulatedItem
	 * @param id Must NOT be {@code null} or empty!
	 */
	public SimulatedItem(final String id, final ItemType type, final String price,
						 final String title, final String description,
						 final Long priceAmountMicros, final String priceCurrencyCode) {
		this.id = id;
		this.type = type;
		this.price = price;
		this.title = title;
		this.description = description;
		this.priceAmountMicros = priceAmountMicros;
		this.priceCurrencyCode = priceCurrencyCode;

		// Rejects a null or empty id and a null type, so every item built through this constructor
		// can be keyed by type and id.
		validateXml();
	}

	@Override
	public int compareTo(final Item o) {

		// Sorts by type first, then by id within the same type.
		if (o.getType().equals(getType())) {
			return getId().compareTo(o.getId());
		}
		return getType().compareTo(o.getType());
	}

	@Override
	public boolean equals(final Object obj) {
		final SimulatedItem other = (SimulatedItem) obj;

		// Only id and type count; two items with different prices or titles are still equal.
		return other.getId().equals(getId()) && other.getType().equals(getType());
	}

	public String getDescription() {
		return description;
	}

	public String getId() {
		return id;
	}

	public String getPrice() {
		return price;
	}

	@Override
	public Long getPriceAmountMicros() {
		return priceAmountMicros;
	}

	@Override
	public String getPriceCurrencyCode() {
		return priceCurrencyCode;
	}

	public String getTitle() {
		return title;
	}

	public ItemType getType() {
		return type;
	}

	@Override
	public int hashCode() {
		final int prime = 17;
		int result = 31;

		// Combines id and type hashes, so equal items (same id and type) get the same hash.
		result = prime + id.hashCode();
		result = result * 31 + type.hashCode();
		return result;
	}

	@Override
	public void parseXml(final XmlPullParser parser, final String namespace) throws Exception {
		id = parser.getAttributeValue(namespace, "id");
		// valueOf throws when the type attribute is missing or not an ItemType name.
		type = ItemType.valueOf(parser.getAttributeValue(namespace, "type"));
		price = parser.getAttributeValue(namespace, "price");
		title = parser.getAttributeValue(namespace, "title");
		description = parser.getAttributeValue(namespace, "description");

		final String priceAmountMicrosStr = parser.getAttributeValue(namespace, "priceAmountMicros");

		try {
			// A missing attribute (Long.valueOf(null)) or a non-numeric value falls back to 0
			// micros instead of failing the parse.
			priceAmountMicros = Long.valueOf(priceAmountMicrosStr);
		} catch (final Exception ex) {
			priceAmountMicros = 0L;
		}
		priceCurrencyCode = parser.getAttributeValue(namespace, "priceCurrencyCode");
	}

	@Override
	public String toString() {
		return "Item [id=" + id + ", type=" + type + ", price=" + price
			+ ", title=" + title + ", description=" + description +
			", priceAmountMicros=" + priceAmountMicros + ", priceCurrencyCode=" + priceCurrencyCode + "]";
	}

	@Override
	public void validateXml() {
		if (id == null || id.length() < 1) {
			throw new IllegalArgumentException("Item Id cannot be null or empty!!");
		}
		if (type == null) {
			throw new IllegalArgumentException("Item (id: " + id + ") cannot have a null ItemType!!");
		}
	}

	@Override
	public String xmlTagName() {
		return "item";
	}
}
