/*
 * One shared connection per application context, bound through an explicit intent. The action is
 * the API class name and the package is fixed to the test data app. The binder is wrapped by the
 * AIDL stub.
 */
package com.solsalor.sdk.test.billing;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi;

/**
 * The connection to the billing service of the Flexion test data app, which keeps items and
 * purchases for each app on the device.
 */
class RemoteBillingServiceConnection extends AbsRemoteServiceConnection<FlexionSdkTestBillingApi> {

	static final String TEST_DATA_APP_PACKAGE = "com.solsalor.sdk.test.service";
	static final String ACTION_BIND = FlexionSdkTestBillingApi.class.getName();

	private static RemoteBillingServiceConnection INSTANCE;

	private RemoteBillingServiceConnection(Context context) {
		super(context);
	}

	static synchronized RemoteBillingServiceConnection getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Holding the application context avoids keeping an Activity alive. A different
		// application context replaces the instance.
		if (INSTANCE == null || INSTANCE.context != app) {
			INSTANCE = new RemoteBillingServiceConnection(app);
		}
		return INSTANCE;
	}

	@Override
	Intent getServiceIntent() {
		return new Intent(ACTION_BIND).setPackage(TEST_DATA_APP_PACKAGE);
	}

	@Override
	FlexionSdkTestBillingApi asInterface(IBinder binder) {
		return FlexionSdkTestBillingApi.Stub.asInterface(binder);
	}
}
