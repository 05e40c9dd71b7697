/* Stand-in for Huawei IAP (com.huawei.hms:iap, not on Maven Central): see IapClient. */
package com.huawei.hms.iap;

import android.app.Activity;

public class Iap {
    public static IapClient getIapClient(Activity activity) {
        return new IapClient(activity);
    }
}
