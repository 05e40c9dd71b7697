/*
 * Scripted answers keyed by the request input: an item type, a purchase token or an item filter. A
 * response is either success or a specific BillingError, and can be removed again.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.ItemType;

/**
 * The responses scripted in the descriptor, by the input that triggers them.
 */
interface IResponses<INPUT> {

	/** @return null when no response is scripted for the input */
	OutputResponse getResponse(INPUT input);

	boolean removeResponse(INPUT input);

	void setErrorResponse(INPUT input, BillingError error);

	void setOkResponse(INPUT input);

	interface IIsBillingSupportedResponses extends IResponses<ItemType> {
	}

	interface IOnConsumePurchaseResponses extends IResponses<String> {
	}

	interface IOnQueryItemFilterResponses extends IResponses<OnQueryItemFilter> {
	}
}
