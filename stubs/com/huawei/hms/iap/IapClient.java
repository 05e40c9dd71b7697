/*
 * Stand-in for Huawei IAP (com.huawei.hms:iap, not on Maven Central): only the calls that HuaweiPayManager and
 * HuaweiIapHelper make, over a stand-in store (a catalog and the purchases owned, not yet consumed). The purchase
 * page is an intent; a test plays it with pageResult. A purchase is unpaid (the buyer leaves the page: 60000)
 * unless a test calls payNext; failNext makes the next request of a kind refuse with a status code.
 */
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IapClient {
    private static final Map<String, ProductInfo> sCatalog = new LinkedHashMap<>();
    private static final Map<String, String> sOwned = new LinkedHashMap<>();
    private static final Set<String> sPaid = new HashSet<>();
    private static final Map<String, Integer> sFailures = new HashMap<>();
    private static int sCount;

    IapClient(Activity activity) {
    }

    public static synchronized void reset() {
        sCatalog.clear();
        sOwned.clear();
        sPaid.clear();
        sFailures.clear();
    }

    public static synchronized void addProduct(String productId, String name, long microsPrice, String currency) {
        sCatalog.put(productId, new ProductInfo(productId, name, microsPrice, currency));
    }

    /** The next purchase page of this product is paid. */
    public static synchronized void payNext(String productId) {
        sPaid.add(productId);
    }

    /** The next request of this kind (env, products, intent, owned, consume) refuses with statusCode. */
    public static synchronized void failNext(String operation, int statusCode) {
        sFailures.put(operation, statusCode);
    }

    /** The purchases the store holds, not yet consumed. */
    public static synchronized List<String> owned() {
        return new ArrayList<>(sOwned.values());
    }

    /** What the purchase page that request opens gives back: the purchase when paid, else 60051 owned or 60000. */
    public static synchronized Intent pageResult(Intent request) throws Exception {
        String productId = request.getStringExtra("productId");
        Intent result = new Intent();
        for (String data : sOwned.values()) {
            if (new InAppPurchaseData(data).getProductId().equals(productId)) {
                return result.putExtra("returnCode", 60051);
            }
        }
        if (!sPaid.remove(productId)) {
            return result.putExtra("returnCode", 60000);
        }
        String token = "hw-token-" + productId + "-" + (++sCount);
        String data = new JSONObject().put("productId", productId).put("purchaseToken", token)
                .put("purchaseState", InAppPurchaseData.PurchaseState.PURCHASED)
                .put("developerPayload", request.getStringExtra("developerPayload")).toString();
        sOwned.put(token, data);
        // The signature is a plain label, not a real signature, so checking it with the app's
        // public key would fail.
        return result.putExtra("returnCode", 0).putExtra("inAppPurchaseData", data)
                .putExtra("inAppDataSignature", "hw-sign-" + token);
    }

    private static synchronized <T> Task<T> answer(String operation, T result) {
        Integer code = sFailures.remove(operation);
        return code == null ? Task.done(result) : Task.<T>failed(new IapApiException(new Status(code, null)));
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        return answer("env", new IsEnvReadyResult());
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> list = new ArrayList<>();
        for (String id : req.getProductIds()) {
            if (sCatalog.containsKey(id)) {
                list.add(sCatalog.get(id));
            }
        }
        return answer("products", new ProductInfoResult(list));
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        Intent page = new Intent("com.huawei.hms.iap.PURCHASE").putExtra("productId", req.getProductId())
                .putExtra("developerPayload", req.getDeveloperPayload());
        // The real result's Status opens the purchase page through startResolutionForResult; here
        // the page is only an intent, which a test answers with pageResult.
        return answer("intent", new PurchaseIntentResult(new Status(0, page)));
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> signatures = new ArrayList<>();
        for (String token : sOwned.keySet()) {
            signatures.add("hw-sign-" + token);
        }
        // The request is ignored and all owned purchases return at once, without the continuation
        // token that pages real results.
        return answer("owned", new OwnedPurchasesResult(new ArrayList<>(sOwned.values()), signatures));
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        // Consuming a token the store does not hold fails with 60052 here, unless a consume
        // failure is already queued.
        if (!sFailures.containsKey("consume") && sOwned.remove(req.getPurchaseToken()) == null) {
            sFailures.put("consume", 60052);
        }
        return answer("consume", new ConsumeOwnedPurchaseResult());
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        if (data == null) {
            return new PurchaseResultInfo(-1, null, null);
        }
        return new PurchaseResultInfo(data.getIntExtra("returnCode", -1), data.getStringExtra("inAppPurchaseData"),
                data.getStringExtra("inAppDataSignature"));
    }
}
