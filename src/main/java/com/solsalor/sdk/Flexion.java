package com.solsalor.sdk;

import android.content.Context;

import com.solsalor.sdk.billing.FlexionBillingServiceAsync;
import com.solsalor.sdk.billing.FlexionBillingServiceSync;

import java.lang.reflect.Constructor;

/**
 * Main entry point for the Flexion mobile SDK.
 * 
 */
public class Flexion {

	private static final String SYNC_BILLING_SERVICE_FQN = "com.solsalor.sdk.test.billing.SimulatedFlexionBillingServiceSync";
	private static final String ASYNC_BILLING_SERVICE_FQN = "com.solsalor.sdk.test.billing.SimulatedFlexionBillingServiceAsync";

	/**
	 * Volatile so a published instance is visible across threads; all access is also synchronized.
	 */
	private static volatile FlexionBillingServiceAsync ASYNC_BILLING_SERVICE = null;
	private static volatile FlexionBillingServiceSync SYNC_BILLING_SERVICE = null;

	private Flexion() {
	}

	/**
	 * Creates an instance of {@link FlexionBillingServiceAsync}. Calling
	 * this method multiple times will not have any effect.
	 * 
	 * @param context
	 *            the {@link Context}
	 * @return the {@link FlexionBillingServiceAsync} instance
	 */
	public static synchronized FlexionBillingServiceAsync createBillingService(Context context) {
		// Throws IllegalStateException rather than IllegalArgumentException for a null context.
		if (context == null)
			throw new IllegalStateException("Context must not be null");

		// The context is used only on the first call; later calls return the cached instance
		// whatever context they pass.
		if (ASYNC_BILLING_SERVICE == null) {
			ASYNC_BILLING_SERVICE = createSimulatedBillingServiceInstance(ASYNC_BILLING_SERVICE_FQN, context);
		}
		return ASYNC_BILLING_SERVICE;
	}

	/**
	 * Loads the simulated implementation by name, so this class compiles without it; the unchecked
	 * cast to T fails only at the caller's assignment if the type is wrong.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T createSimulatedBillingServiceInstance(String fqn, Context context) {
		try {
			Class<?> cl = Class.forName(fqn);
			Constructor<?> constructor = cl.getDeclaredConstructor(Context.class);
			// Needed because the target constructor may be non-public.
			constructor.setAccessible(true);
			return (T) constructor.newInstance(context);
		} catch (Exception e) {
			// Any reflective failure, including a missing class, is rethrown unchecked with its
			// original cause kept.
			throw new RuntimeException(
					"Flexion Test Implementation can't be instantiated: " + e.getClass().getName() + " - "
							+ e.getMessage(), e);
		}
	}

	/**
	 * Creates an instance of {@link FlexionBillingServiceSync}. Calling
	 * this method multiple times will not have any effect.
	 * 
	 * @param context
	 *            the {@link Context}
	 * @return the {@link FlexionBillingServiceSync} instance
	 */
	public static synchronized FlexionBillingServiceSync createSyncBillingService(Context context) {
		if (context == null)
			throw new IllegalStateException("Context must not be null");

		if (SYNC_BILLING_SERVICE == null) {
			SYNC_BILLING_SERVICE = createSimulatedBillingServiceInstance(SYNC_BILLING_SERVICE_FQN, context);
		}
		return SYNC_BILLING_SERVICE;
	}

	/**
	 * Gets an asynchronous billing service instance, previously created by the
	 * method {@link Flexion#createBillingService(Context)}.
	 * 
	 * @return an existing instance of {@link FlexionBillingServiceAsync}.
	 * @throws {@link IllegalStateException}
	 *             in case there isn't an existing instance created at the time
	 */
	public static synchronized FlexionBillingServiceAsync getBillingServiceInstance() {
		if (ASYNC_BILLING_SERVICE == null) {
			// The message names createAsyncBillingService, but the creator method is
			// createBillingService.
			throw new IllegalStateException("You must call createAsyncBillingService before this operation");
		}
		return ASYNC_BILLING_SERVICE;
	}

	/**
	 * Gets a synchronous billing service instance, previously created by the
	 * method {@link Flexion#createSyncBillingService(Context)}.
	 * 
	 * @return an existing instance of {@link FlexionBillingServiceSync}.
	 * @throws {@link IllegalStateException}
	 *             in case there isn't an existing instance created at the time
	 */
	public static synchronized FlexionBillingServiceSync getSyncBillingServiceInstance() {
		if (SYNC_BILLING_SERVICE == null) {
			throw new IllegalStateException("You must call createSyncBillingService before this operation");
		}
		return SYNC_BILLING_SERVICE;
	}
}
