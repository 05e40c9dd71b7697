/*
 * Thin static wrappers that run four billing operations through ThreadUtils.execute: item detail
 * query, owned-purchase query, consumption and purchase launch. Each method builds a Runnable that
 * creates a billing service from the activity and forwards its arguments and callback unchanged,
 * so results come back only through the given callback. Every query and purchase here is for
 * in-app items. The methods return before the billing call runs, so callers that must touch the UI
 * post the results to the UI thread themselves, as FlexionPayImpl does with runOnUiThread.
 */
package com.renlano.global.core.moudle.flexion;

import android.app.Activity;

import com.solsalor.sdk.Flexion;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.OnConsumeFinishedCallback;
import com.solsalor.sdk.billing.OnPurchaseFinishedCallback;
import com.solsalor.sdk.billing.OnQueryGetPurchasesFinishedCallback;
import com.solsalor.sdk.billing.OnQueryItemDetailsFinishedCallback;
import com.renlano.global.base.util.ThreadUtils;

import java.util.List;

// Flexion 计费服务调用封装
public class FlexionBilling {
    // 查询商品信息
    public static void queryItemDetails(final Activity activity, final List<String> productIds,
                                        final OnQueryItemDetailsFinishedCallback callback) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // A new billing service is created on each call; no service instance is kept or
                // shared between calls.
                Flexion.createBillingService(activity).getItemDetails(ItemType.IN_APP, productIds, callback);
            }
        });
    }

    // 查询通知flexion归属权限状态
    public static void queryPurchases(final Activity activity, final List<String> productIds,
                                      final OnQueryGetPurchasesFinishedCallback callback) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                Flexion.createBillingService(activity).getPurchases(ItemType.IN_APP, productIds, callback);
            }
        });
    }

    // 确认商品输送完成
    public static void consumePurchase2(final Activity activity, final String purchaseToken,
                                        final OnConsumeFinishedCallback callback) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Consumption is keyed only by the purchase token; no product id or item type is
                // passed.
                Flexion.createBillingService(activity).consumePurchase(purchaseToken, callback);
            }
        });
    }

    // 跳转支付
    public static void launchPurchase(final Activity activity, final String productId,
                                      final String payload, final OnPurchaseFinishedCallback purchaseFinishedCallback) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The activity is used twice: once to create the service and once as the host of
                // the purchase flow.
                Flexion.createBillingService(activity).launchPurchaseFlow(activity, productId, ItemType.IN_APP, payload,
                        purchaseFinishedCallback);
            }
        });
    }
}
