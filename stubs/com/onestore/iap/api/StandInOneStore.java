/*
 * Stand-in for the ONE store app behind the IAP stand-in: a catalog, the purchases owned and not yet
 * consumed, what the next request answers, and its purchase screen (answer), which a test plays for
 * the request the app started. Purchases are unpaid (the user leaves the screen) unless a test calls
 * payNext or ownPurchase. Receipts are signed with a key that the store makes for itself; it shows
 * only the public half (publicKey), to the gateway server.
 */
package com.onestore.iap.api;

import android.content.Intent;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StandInOneStore {
    public static final String ACTION_PURCHASE = "com.onestore.iap.standin.PURCHASE";

    private static final Map<String, ProductDetail> sCatalog = new LinkedHashMap<>();
    private static final Set<String> sPaid = new HashSet<>();
    private static final Map<String, Integer> sFailures = new HashMap<>();
    private static final List<PurchaseData> sOwned = new ArrayList<>();
    private static int sCount;
    private static KeyPair sKeys;

    private StandInOneStore() {
    }

    public static synchronized void reset() {
        sCatalog.clear();
        sPaid.clear();
        sFailures.clear();
        sOwned.clear();
    }

    public static synchronized void addProduct(String productId, String title, String priceWon) {
        sCatalog.put(productId, new ProductDetail(productId, title, priceWon));
    }

    /** The next purchase of this product is paid. */
    public static synchronized void payNext(String productId) {
        sPaid.add(productId);
    }

    /** The next request of this kind (connect, support, query, purchases, consume, launch, purchase) answers code. */
    public static synchronized void failNext(String operation, int code) {
        sFailures.put(operation, code);
    }

    /** A paid purchase that was never consumed, as a flow left unfinished would leave it. */
    public static synchronized PurchaseData ownPurchase(String productId, String developerPayload) {
        PurchaseData purchase = newPurchase(productId, developerPayload);
        sOwned.add(purchase);
        return purchase;
    }

    /**
     * The store's purchase screen for the request the app started: null when the user leaves it
     * unpaid (RESULT_CANCELED), else the result data (RESULT_OK) with a response code.
     */
    public static synchronized Intent answer(Intent request) {
        String productId = request.getStringExtra("productId");
        Integer failure = sFailures.remove("purchase");
        for (PurchaseData owned : sOwned) {
            if (failure == null && owned.getProductId().equals(productId)) {
                failure = 7;
            }
        }
        if (failure != null) {
            return new Intent().putExtra("responseCode", (int) failure);
        }
        if (!sPaid.remove(productId)) {
            return null;
        }
        PurchaseData purchase = ownPurchase(productId, request.getStringExtra("developerPayload"));
        return new Intent().putExtra("responseCode", 0)
                .putExtra("purchaseData", purchase.getPurchaseData())
                .putExtra("signature", purchase.getSignature());
    }

    static synchronized IapResult answer(String operation) {
        Integer code = sFailures.remove(operation);
        return code == null ? IapResult.RESULT_OK : new IapResult(code, operation + " failed");
    }

    static synchronized List<ProductDetail> details(List<String> productIds) {
        List<ProductDetail> list = new ArrayList<>();
        for (String id : productIds) {
            if (sCatalog.containsKey(id)) {
                list.add(sCatalog.get(id));
            }
        }
        return list;
    }

    /** The key that checks the store's receipts; null before the first receipt. */
    public static synchronized PublicKey publicKey() {
        return sKeys == null ? null : sKeys.getPublic();
    }

    /** The purchases the store holds, not yet consumed. */
    public static synchronized List<PurchaseData> owned() {
        return new ArrayList<>(sOwned);
    }

    static synchronized IapResult consume(PurchaseData purchaseData) {
        for (Iterator<PurchaseData> it = sOwned.iterator(); it.hasNext(); ) {
            if (it.next().getPurchaseToken().equals(purchaseData.getPurchaseToken())) {
                it.remove();
                return IapResult.RESULT_OK;
            }
        }
        return new IapResult(8, "not owned");
    }

    private static PurchaseData newPurchase(String productId, String developerPayload) {
        try {
            sCount++;
            String json = new JSONObject()
                    .put("orderId", "ONESTORE-STANDIN-" + sCount)
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseToken", "token-" + productId + "-" + sCount)
                    .put("developerPayload", developerPayload)
                    .toString();
            if (sKeys == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                sKeys = generator.generateKeyPair();
            }
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(sKeys.getPrivate());
            signature.update(json.getBytes(StandardCharsets.UTF_8));
            return new PurchaseData(json, Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
