/*
 * Pairs an input condition with the billing response it should trigger, both read from one
 * condition element of the test descriptor. The shared parseXml walks the element's children,
 * handing input to the subclass-specific parseXmlInputCondition and output to an OutputResponse,
 * and validateXml then rejects a condition missing either half. The three nested subclasses differ
 * only in the input type they read: a purchase token string, a query filter or an item type.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.ItemType;

import org.xmlpull.v1.XmlPullParser;

abstract class ConditionResponse<T> implements XmlParserUtil.IXmlParser {

	/** The input, which triggers the output */
	T input;

	/** The output, triggered by this rule's input. */
	OutputResponse output;


	/**
	 * The loop stops at the first END_TAG that next() yields, so both sub-parsers must return with
	 * the parser on their own closing tag for this loop to end at the condition's closing tag. A
	 * second input or output element replaces the first.
	 */
	public void parseXml(XmlPullParser parser, String ns) throws Exception {
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			if ("input".equals(parser.getName())) {
				input = parseXmlInputCondition(parser, ns);
			} else if ("output".equals(parser.getName())) {
				output = XmlParserUtil.newInstance(parser, OutputResponse.class, ns);
			}
		}
	}

	abstract T parseXmlInputCondition(XmlPullParser parser, String ns) throws Exception;

	@Override
	public String toString() {
		return "INPUT CONDITION: " + input + " --> OUTPUT: " + output;
	}

	public void validateXml() throws Exception {
		if (input == null) {
			throw new IllegalArgumentException("Condition cannot have null input!");
		}
		if (output == null) {
			throw new IllegalArgumentException("Condition cannot have null ouput!");
		}
	}

	@Override
	public String xmlTagName() {
		return "condition";
	}


	public static class ConsumePurchaseResponse extends ConditionResponse<String> {

		@Override
		String parseXmlInputCondition(XmlPullParser parser, String ns) throws Exception {
			parser.require(XmlPullParser.START_TAG, ns, "input");

			String purchaseToken = parser.getAttributeValue(ns, "purchaseToken");

			// skip to closing input tag
			parser.next();
			// The input element must be empty: next() has to land directly on its closing tag, so
			// text or child elements inside it make require throw.
			parser.require(XmlPullParser.END_TAG, ns, "input");

			return purchaseToken;
		}
	}

	public static class OnQueryItemFilterResponse extends ConditionResponse<OnQueryItemFilter> {

		@Override
		OnQueryItemFilter parseXmlInputCondition(XmlPullParser parser, String ns) throws Exception {
			return XmlParserUtil.newInstance(parser, OnQueryItemFilter.class, ns);
		}
	}

	public static class IsBillingSupportedResponse extends ConditionResponse<ItemType> {

		@Override
		ItemType parseXmlInputCondition(XmlPullParser parser, String ns) throws Exception {
			parser.require(XmlPullParser.START_TAG, ns, "input");

			ItemType itemType = XmlParserUtil.getItemTypeFromAttribute(parser, ns);

			// skip to closing input tag
			parser.next();
			parser.require(XmlPullParser.END_TAG, ns, "input");

			return itemType;
		}
	}
}
