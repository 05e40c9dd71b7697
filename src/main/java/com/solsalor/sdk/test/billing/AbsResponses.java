/*
 * Maps a request input to the canned OutputResponse a simulated call returns for it. The input is
 * an ItemType, a purchase token string or an OnQueryItemFilter, with one nested subclass for each
 * kind. The class is itself a HashMap, so inputs match by equals/hashCode, and setting a response
 * again for the same input overwrites the old one. The private constructor limits subclasses to
 * the nested ones.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.ItemType;

import java.util.HashMap;
import java.util.Map;

abstract class AbsResponses<INPUT> extends HashMap<INPUT, OutputResponse> implements IResponses<INPUT> {

	private static final long serialVersionUID = 1L;

	public static class IsBillingSupportedResponses extends AbsResponses<ItemType> implements
			IResponses.IIsBillingSupportedResponses {

		private static final long serialVersionUID = 1L;
	}

	public static class OnConsumePurchaseResponses extends AbsResponses<String> implements IOnConsumePurchaseResponses {
		private static final long serialVersionUID = 1L;
	}

	public static class OnQueryItemFilterResponses extends AbsResponses<OnQueryItemFilter> implements
			IOnQueryItemFilterResponses {
		private static final long serialVersionUID = 1L;
	}

	private AbsResponses() {
	}

	@Override
	public OutputResponse getResponse(INPUT input) {
		return get(input);
	}

	@Override
	public boolean removeResponse(INPUT input) {
		// True only when a response was stored for that input.
		return remove(input) != null;
	}

	@Override
	public void setErrorResponse(INPUT input, BillingError error) {
		put(input, new OutputResponse(error));
	}

	@Override
	public void setOkResponse(INPUT input) {
		put(input, new OutputResponse());
	}

	@Override
	public String toString() {
		int size = size();
		if (size == 0)
			return "{empty}";
		StringBuilder sb = new StringBuilder();

		for (Map.Entry<INPUT, OutputResponse> entry : entrySet()) {
			// Starts each entry with a newline, so the text begins with a line break after the
			// caller's heading.
			sb.append("\n" + entry.getKey() + ": " + entry.getValue());
		}

		return sb.toString();
	}
}
