package com.solsalor.sdk.billing;

/**
 * Runtime exception form of a {@link BillingError}.
 * 
 */
public class BillingFailureException extends RuntimeException implements BillingError {

	private static final long serialVersionUID = 1L;

	/**
	 * Converts a {@link BillingError} DTO representing an error to an
	 * {@link Exception} realization of it.
	 * 
	 * @param error
	 *            the DTO containing information regarding a failure
	 * @return the created {@link Exception} instance representing the received
	 *         DTO
	 */
	public static BillingFailureException fromBillingError(BillingError error) {
		// Copies only description and response type; the source error is not kept as a cause.
		return new BillingFailureException(error.getDescription(), error.getResponseType());
	}

	private final ResponseType responseType;

	public BillingFailureException(String description, ResponseType responseType) {
		super(description);

		this.responseType = responseType;
	}

	@Override
	public String getDescription() {
		return super.getMessage();
	}

	@Override
	public ResponseType getResponseType() {
		return responseType;
	}

	@Override
	public String toString() {
		// Throws NullPointerException if responseType is null.
		return '[' + responseType.toString() + "] " + super.toString();
	}
}
