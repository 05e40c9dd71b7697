package com.solsalor.sdk.test.service.billing;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the billing service of the separate Flexion test data app (package com.solsalor.sdk.test.service),
 * which the simulated store binds in remote mode. It keeps the items and purchases that each app id sets and answers
 * with them; it holds nothing until a caller sets it. Lists cross it through a Parcel, as they cross the process
 * boundary of the real app.
 */
public class FlexionSdkTestBillingService extends Service {

    private final Map<String, List<ParcelableItem>> mItems = new HashMap<>();
    private final Map<String, List<ParcelablePurchase>> mPurchases = new HashMap<>();

    private final FlexionSdkTestBillingApi.Stub mBinder = new FlexionSdkTestBillingApi.Stub() {
        @Override
        public List<String> getAppsWithPurchases() {
            synchronized (mPurchases) {
                return new ArrayList<>(mPurchases.keySet());
            }
        }

        @Override
        public List<ParcelablePurchase> getPurchases(String appId) {
            synchronized (mPurchases) {
                return copy(mPurchases.get(appId), ParcelablePurchase.CREATOR);
            }
        }

        @Override
        public void setPurchases(String appId, List<ParcelablePurchase> purchases) {
            synchronized (mPurchases) {
                mPurchases.put(appId, copy(purchases, ParcelablePurchase.CREATOR));
            }
        }

        @Override
        public List<String> getAppsWithItems() {
            synchronized (mItems) {
                return new ArrayList<>(mItems.keySet());
            }
        }

        @Override
        public void setItems(String appId, List<ParcelableItem> items) {
            synchronized (mItems) {
                mItems.put(appId, copy(items, ParcelableItem.CREATOR));
            }
        }

        @Override
        public List<ParcelableItem> getItems(String appId) {
            synchronized (mItems) {
                return copy(mItems.get(appId), ParcelableItem.CREATOR);
            }
        }
    };

    private static <T extends Parcelable> List<T> copy(List<T> list, Parcelable.Creator<T> creator) {
        if (list == null) {
            return new ArrayList<>();
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeTypedList(list);
            parcel.setDataPosition(0);
            return parcel.createTypedArrayList(creator);
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
