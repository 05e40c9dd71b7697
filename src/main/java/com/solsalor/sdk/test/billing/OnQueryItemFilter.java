/*
 * Describes a query input as an item type plus a set of item ids, built in code or parsed from an
 * input element with itemRef children. Equality and hash combine the type and the id set, so two
 * filters match whatever the order or repetition of their ids, which lets them act as lookup keys.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.ItemType;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

/** Simple class supporting comparison of 2 items for equality according to our current definition of equality **/
class OnQueryItemFilter implements XmlParserUtil.IXmlParser {

	public ItemType type;
	public Set<String> itemIds = new HashSet<String>();

	public OnQueryItemFilter() {
	}

	public OnQueryItemFilter(ItemType type, Collection<String> itemIds) {
		this.type = type;
		this.itemIds.addAll(itemIds);
	}

	public OnQueryItemFilter(ItemType type, String... itemIds) {
		this.type = type;
		for (String itemId : itemIds) {
			this.itemIds.add(itemId);
		}
	}

	@Override
	public boolean equals(Object obj) {
		OnQueryItemFilter that = (OnQueryItemFilter) obj;
		return this.type.equals(that.type) && this.itemIds.equals(that.itemIds);
	}

	@Override
	public int hashCode() {
		return (17 + type.hashCode()) * 31 + itemIds.hashCode();
	}


	public void parseXml(XmlPullParser parser, String ns) throws Exception {
		// The type comes from the input element's own attributes; readSet then gathers its itemRef
		// children, and only their id strings are kept.
		type = XmlParserUtil.getItemTypeFromAttribute(parser, ns);
		@SuppressWarnings("unchecked")
		Set<ItemRef> itemIds = (Set<ItemRef>) XmlParserUtil.readSet(parser, ItemRef.class, xmlTagName());
		if (itemIds != null && !itemIds.isEmpty()) {
			for (ItemRef ref : itemIds) {
				this.itemIds.add(ref.itemId);
			}
		}
	}

	@Override
	public String toString() {
		return "{Input type: " + type + ", itemIds: " + itemIds + "}";
	}

	public void validateXml() throws Exception {
	}

	@Override
	public String xmlTagName() {
		return "input";
	}


	public static class ItemRef implements XmlParserUtil.IXmlParser {

		String itemId;


		public void parseXml(XmlPullParser parser, String ns) throws Exception {
			itemId = parser.getAttributeValue(ns, "id");
		}

		public void validateXml() throws Exception {
			// Rejects an itemRef whose id attribute is missing or empty.
			if (itemId == null || itemId.length() == 0) {
				throw new IllegalArgumentException("itemRef must have a valid id !");
			}
		}

		public String xmlTagName() {
			return "itemRef";
		}

	}
}
