/*
 * Turns an output element's billingResponse attribute into a result: OK, cancelled by the user, or
 * a specific billing error with an optional message.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.BillingError;

import org.xmlpull.v1.XmlPullParser;

/** Represents the billing response to be triggered by a condition's input ! */
class OutputResponse implements XmlParserUtil.IXmlParser {

	private BillingError billingError;

	private boolean isCancelled;


	OutputResponse() {
	}

	OutputResponse(BillingError error) {
		billingError = error;
	}

	BillingError getBillingError() {
		return billingError;
	}

	boolean isCancelled() {
		return isCancelled;
	}

	boolean isOk() {
		return !isCancelled() && billingError == null;
	}

	public void parseXml(XmlPullParser parser, String ns) throws Exception {
		// calculate output response
		String responseType = parser.getAttributeValue(ns, "billingResponse");
		// No attribute, or OK in any case with surrounding spaces, leaves billingError null so
		// isOk is true. Only the exact text CANCELLED marks a cancel; any other text must be an
		// exact ResponseType constant name, as valueOf throws IllegalArgumentException otherwise.
		if (responseType != null) {
			if ("CANCELLED".equals(responseType)) {
				isCancelled = true;
				billingError = new TestBillingErrorImpl(BillingError.ResponseType.USER_CANCELED, parser.getAttributeValue(ns, "errorMessage"));
			} else if (!"OK".equalsIgnoreCase(responseType.trim().toUpperCase())) {
				// throws IllegalArgumentException if invalid
				BillingError.ResponseType t = BillingError.ResponseType.valueOf(responseType);
				if (t == null) {
					throw new IllegalArgumentException("Invalid billingResponse value '" + responseType + "'");
				}
				billingError = new TestBillingErrorImpl(t, parser.getAttributeValue(ns, "errorMessage"));
			}
		}
	}

	@Override
	public String toString() {
		// Cancelled is tested before the error because a cancel also sets billingError.
		return isOk() ? "{OK}" : isCancelled() ? "{USER_CANCELED}" : "{" + billingError + "}";
	}

	public void validateXml() throws Exception {
	}

	@Override
	public String xmlTagName() {
		return "output";
	}
}
