/*
 * Chooses the PayManager for a pay type, falling back to NonePayManager when the type has no entry
 * or its billing library cannot be loaded.
 */
package com.renlano.gateway.core.pay;

import android.text.TextUtils;

import com.renlano.gateway.core.PayType;
import com.renlano.gateway.core.pay.google.GooglePayManager;
import com.renlano.gateway.core.pay.onestore.OneStorePayManager;
import com.renlano.gateway.core.util.AppLogger;

import java.util.HashMap;
import java.util.Map;

public class PayManagerFactory {
    /**
     * Maps each supported type to a class from that store's billing library; the class is only
     * probed for presence, never used directly.
     */
    private static Map<Integer,String> payClassNames= new HashMap<>();

    static {
        payClassNames.put(PayType.GOOGLE, "com.android.billingclient.api.BillingClient");
        payClassNames.put(PayType.ONE_STORE, "com.onestore.iap.api.PurchaseClient");
    }

    public static PayManager create(@PayType int payType) {
        PayManager payManager;
        try {
            String className = payClassNames.get(payType);
            // A type with no map entry, such as 2, gets a NonePayManager straight away.
            if(TextUtils.isEmpty(className)){
                payManager = new NonePayManager();
                AppLogger.error("--PayManagerFactory--"+payType+"Don't supported payType! ");
                return payManager;
            }else {
                // Class.forName throws ClassNotFoundException when the library is not on the
                // classpath, and on success it also loads and initialises that class. Example:
                // type 0 without the Play billing library logs "library is no found" and yields
                // NonePayManager.
                Class.forName(className);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            payManager = new NonePayManager();
            AppLogger.error("--PayManagerFactory--"+payType+" library is no found!");
            return payManager;
        } catch (Exception e) {
            e.printStackTrace();
            payManager = new NonePayManager();
            AppLogger.error("--PayManagerFactory--"+payType+"error!");
            return payManager;
        }

        // Known types come from each manager's getInstance() rather than a new object, while every
        // fallback path builds a fresh NonePayManager.
        switch (payType) {
            case PayType.GOOGLE:
                payManager = GooglePayManager.getInstance();
                break;
            case PayType.ONE_STORE:
                payManager = OneStorePayManager.getInstance();
                break;

            // Reached only if a type is in the map but not in this switch; both currently list the
            // same two types.
            default:
                payManager = new NonePayManager();
                AppLogger.error("--PayManagerFactory--"+payType + " don't supported!");
                break;
        }
        return payManager;
    }
}
