/*
 * Wraps the Huawei IAP client calls this module needs: environment check, product lookup, purchase
 * intent creation, owned-purchase listing and consumption. Each method builds its request, gets
 * the IAP client for the given activity and attaches the caller's success and failure listeners to
 * the returned task. Results therefore arrive later through those listeners rather than as return
 * values. The three requests that take a price type all set the same value, so product lookup,
 * purchasing and the owned-purchase listing cover the same kind of product.
 */
package com.renlano.global.core.moudle.huawei;

import android.app.Activity;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;

import java.util.List;

import org.json.JSONException;

public class HuaweiIapHelper {
    /**
     * 查询华为环境是否就绪
     */
    public static void isEnvReady(Activity activity, OnSuccessListener<IsEnvReadyResult> successListener, OnFailureListener failureListener) {
        // Checks whether the device's IAP environment can serve this activity; callers act on the
        // outcome only through the two listeners.
        Task<IsEnvReadyResult> task = Iap.getIapClient(activity).isEnvReady();
        task.addOnSuccessListener(successListener).addOnFailureListener(failureListener);
    }


    static void consumeOwnedPurchase(Activity activity, String inAppPurchaseData, OnSuccessListener<ConsumeOwnedPurchaseResult> successListener, OnFailureListener failureListener) {
        // The purchase token is read out of the purchase-data JSON string; if that string cannot
        // be parsed, the failure listener gets the JSONException at once and no consume request is
        // sent.
        String purchaseToken = "";
        try {
            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
            purchaseToken = inAppPurchaseDataBean.getPurchaseToken();
        } catch (JSONException e) {
            failureListener.onFailure(e);
            return;
        }

        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(purchaseToken);
        Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(activity).consumeOwnedPurchase(req);
        task.addOnSuccessListener(successListener).addOnFailureListener(failureListener);
    }

    static void createPurchaseIntent(Activity activity, String productId, String orderInfo, OnSuccessListener<PurchaseIntentResult> successListener, OnFailureListener failureListener) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(0);
        // The caller's order string travels with the purchase as developer payload.
        req.setDeveloperPayload(orderInfo);
        Task<PurchaseIntentResult> task = Iap.getIapClient(activity).createPurchaseIntent(req);
        task.addOnSuccessListener(successListener).addOnFailureListener(failureListener);
    }


    static void obtainProductInfo(Activity activity, List<String> productList, OnSuccessListener<ProductInfoResult> successListener, OnFailureListener failureListener) {
        ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(0);
        req.setProductIds(productList);
        Task<ProductInfoResult> task = Iap.getIapClient(activity).obtainProductInfo(req);
        task.addOnSuccessListener(successListener).addOnFailureListener(failureListener);
    }

    static void obtainOwnedPurchases(Activity activity, OnSuccessListener<OwnedPurchasesResult> successListener, OnFailureListener failureListener) {
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        ownedPurchasesReq.setPriceType(0);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(activity).obtainOwnedPurchases(ownedPurchasesReq);
        task.addOnSuccessListener(successListener).addOnFailureListener(failureListener);
    }
}
