/*
 * Reads and writes simulated item and purchase data held by a separate test app, over the shared
 * RemoteBillingServiceConnection. Each operation starts a new thread that asks that connection to
 * connect. Once connected, the anonymous IRemoteConnection makes one call on the test billing API,
 * keyed by this app's package name, and converts to or from the Simulated*DataRemote wrappers.
 * Results come back only through the supplied callbacks, never as return values, so callers do not
 * block. Purchases read back are built with the SignatureService given at construction.
 */
package com.solsalor.sdk.test.billing;

import android.content.Context;

import com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi;

import java.util.concurrent.TimeoutException;

class RemoteDataGateway {

    /**
     * Both callback types share onError from IRemoteDataErrorCallback. A null callback is accepted
     * by every operation; it then receives nothing, and a failed call prints its stack trace.
     */
    interface IRemoteItemsDataCallback extends IRemoteDataErrorCallback {
        void onSuccess(SimulatedItemsDataRemote remoteData);
    }

    interface IRemotePurchasesDataCallback extends IRemoteDataErrorCallback {
        void onSuccess(SimulatedPurchasesDataRemote remoteData);
    }

    private final Context context;
    private final SignatureService signatureService;

    RemoteDataGateway(Context context, SignatureService signatureService) {
        this.context = context;
        this.signatureService = signatureService;
    }

    /**
     * Returns as soon as the thread is started, so the connect call never runs on the caller's
     * thread.
     */
    private void connect(final AbsRemoteServiceConnection.IRemoteConnection<FlexionSdkTestBillingApi> remoteConnection) {
        Thread connectionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                RemoteBillingServiceConnection.getInstance(context).connect(remoteConnection);
            }
        });
        connectionThread.start();
    }

    /**
     * An exception with no callback to receive it is printed rather than dropped. Timeouts do not
     * pass through here and are silently dropped when the callback is null.
     */
    private void handleError(IRemoteDataErrorCallback callback, Exception e) {
        if (callback != null) {
            callback.onError(e);
        } else {
            e.printStackTrace();
        }
    }

    private static void log(String msg) {
        FSdkTestLog.debug("Flexion Test Remote-gateway: " + msg);
    }

    public void closeConnection() {
        RemoteBillingServiceConnection.getInstance(context).closeConnection();
    }

    /**
     * The package name is the key every remote call passes, so all four operations address this
     * app's data.
     */
    String getAppId() {
        return context.getPackageName();
    }

    void getRemoteItemsData(final IRemoteItemsDataCallback getItemsCallback) {
        log("calling getRemoteItemsData...");
        connect(new AbsRemoteServiceConnection.IRemoteConnection<FlexionSdkTestBillingApi>() {
            @Override
            public void onConnected(FlexionSdkTestBillingApi type) {
                try {
                    // Any exception from the remote call or from wrapping its result lands in the
                    // catch below.
                    SimulatedItemsDataRemote remoteData = new SimulatedItemsDataRemote(type.getItems(getAppId()));
                    log("getRemoteItemsData - success! remote app returned :[" + remoteData + "]");
                    // If onSuccess itself throws, the same catch passes that exception to onError,
                    // so one callback can see onSuccess followed by onError.
                    if (getItemsCallback != null) {
                        getItemsCallback.onSuccess(remoteData);
                    }
                } catch (Exception e) {
                    log("getRemoteItemsData - failed! remote call failed due to: " + e.getMessage());
                    handleError(getItemsCallback, e);
                }
            }

            @Override
            public void onTimeout() {
                if (getItemsCallback != null) {
                    // Timeouts are reported as a TimeoutException created here rather than one
                    // thrown by the remote side.
                    getItemsCallback.onError(new TimeoutException("Connection to remote test app timed out!"));
                }
            }
        });
    }

    void getRemotePurchasesData(final IRemotePurchasesDataCallback getPurchaseCallback) {
        log("calling getRemotePurchasesData...");
        connect(new AbsRemoteServiceConnection.IRemoteConnection<FlexionSdkTestBillingApi>() {
            @Override
            public void onConnected(FlexionSdkTestBillingApi type) {
                try {
                    // Purchases are wrapped together with the signature service; the items wrapper
                    // takes none.
                    SimulatedPurchasesDataRemote remoteData = new SimulatedPurchasesDataRemote(type.getPurchases(getAppId()), signatureService);
                    log("getRemotePurchasesData - success! remote app returned :[" + remoteData + "]");
                    if (getPurchaseCallback != null) {
                        getPurchaseCallback.onSuccess(remoteData);
                    }
                } catch (Exception e) {
                    log("getRemotePurchasesData - failed! remote call failed due to: " + e.getMessage());
                    handleError(getPurchaseCallback, e);
                }
            }

            @Override
            public void onTimeout() {
                if (getPurchaseCallback != null) {
                    getPurchaseCallback.onError(new TimeoutException("Connection to remote test app timed out!"));
                }
            }
        });
    }

    void setRemoteItemsData(final SimulatedItemsDataRemote remoteData, final IRemoteItemsDataCallback setItemsCallback) {
        log("calling setRemoteItemsData([" + remoteData + "])");
        connect(new AbsRemoteServiceConnection.IRemoteConnection<FlexionSdkTestBillingApi>() {

            @Override
            public void onTimeout() {
                if (setItemsCallback != null) {
                    setItemsCallback.onError(new TimeoutException("Connection to remote test app timed out!"));
                }
            }

            @Override
            public void onConnected(FlexionSdkTestBillingApi type) {
                try {
                    // The parcelable conversion runs inside the try, so a failure there is
                    // reported through onError like a failed remote call.
                    type.setItems(getAppId(), remoteData.toParcelableItems());
                    log("setRemoteItemsData - success!");
                    if (setItemsCallback != null) {
                        // Success hands back the same object that was sent; nothing is read back
                        // from the remote side.
                        setItemsCallback.onSuccess(remoteData);
                    }
                } catch (Exception e) {
                    log("setRemoteItemsData - failed! due to: " + e.getMessage());
                    handleError(setItemsCallback, e);
                }
            }
        });
    }

    void setRemotePurchasesData(final SimulatedPurchasesDataRemote remoteData, final IRemotePurchasesDataCallback setPurchaseCallback) {
        log("calling setRemotePurchasesData([" + remoteData + "])");
        connect(new AbsRemoteServiceConnection.IRemoteConnection<FlexionSdkTestBillingApi>() {
            @Override
            public void onTimeout() {
                if (setPurchaseCallback != null) {
                    setPurchaseCallback.onError(new TimeoutException("Connection to remote test app timed out!"));
                }
            }

            @Override
            public void onConnected(FlexionSdkTestBillingApi type) {
                try {
                    // As with items, the conversion and the remote call share one try, and the
                    // success callback receives the object that was sent.
                    type.setPurchases(getAppId(), remoteData.toParcelablePurchases());
                    log("setRemotePurchasesData - success!");
                    if (setPurchaseCallback != null) {
                        setPurchaseCallback.onSuccess(remoteData);
                    }
                } catch (Exception e) {
                    log("setRemotePurchasesData - failed! due to: " + e.getMessage());
                    handleError(setPurchaseCallback, e);
                }
            }
        });
    }

    /**
     * Private, but its onError is reachable through the two package-level callback interfaces that
     * extend it.
     */
    private interface IRemoteDataErrorCallback {
        void onError(Exception e);
    }
}
