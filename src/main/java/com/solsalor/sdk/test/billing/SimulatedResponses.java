/*
 * Copies the four response sets out of the test data once at construction, so each handler reads
 * the script for its call by field.
 */
package com.solsalor.sdk.test.billing;

/**
 * The scripted responses of the descriptor, one set per server call.
 */
class SimulatedResponses {

	final IResponses.IOnConsumePurchaseResponses onConsumeFinishedResponses;
	/**
	 * The item-details and owned-items scripts share one interface type but come from different
	 * parts of the test data.
	 */
	final IResponses.IOnQueryItemFilterResponses onQueryItemDetailsFinishedResponses;
	final IResponses.IOnQueryItemFilterResponses onQueryPurchasedFinishedResponses;
	final IResponses.IIsBillingSupportedResponses onQueryBillingSupportedResponses;

	SimulatedResponses(BillingTestData billingTestData) {
		onConsumeFinishedResponses = billingTestData.getConsumeResponses();
		onQueryItemDetailsFinishedResponses = billingTestData.getItemDetails();
		onQueryPurchasedFinishedResponses = billingTestData.getOwnedItems();
		onQueryBillingSupportedResponses = billingTestData.getBillingSupportedResponses();
	}
}
