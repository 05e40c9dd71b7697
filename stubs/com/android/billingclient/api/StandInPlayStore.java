/*
 * Stand-in for the Google Play store behind the Billing stand-in: a catalog, the purchases owned and
 * not yet consumed, and what the next request answers. Purchases are unpaid (the user leaves the
 * flow: USER_CANCELED) unless a test calls payNext or ownPurchase. Receipts are signed with a key
 * that the store makes for itself; it shows only the public half (publicKey), to the gateway server.
 */
package com.android.billingclient.api;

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

public final class StandInPlayStore {
    private static final Map<String, SkuDetails> sCatalog = new LinkedHashMap<>();
    private static final Set<String> sPaid = new HashSet<>();
    private static final Map<String, Integer> sFailures = new HashMap<>();
    private static final List<Purchase> sOwned = new ArrayList<>();
    private static int sCount;
    private static KeyPair sKeys;

    private StandInPlayStore() {
    }

    public static synchronized void reset() {
        sCatalog.clear();
        sPaid.clear();
        sFailures.clear();
        sOwned.clear();
    }

    public static synchronized void addProduct(String sku, String title, long priceMicros, String currency) {
        sCatalog.put(sku, new SkuDetails(sku, title, priceMicros, currency));
    }

    /** The next purchase flow of this sku is paid. */
    public static synchronized void payNext(String sku) {
        sPaid.add(sku);
    }

    /** The next request of this kind (connect, query, purchase, purchases, consume) answers responseCode. */
    public static synchronized void failNext(String operation, int responseCode) {
        sFailures.put(operation, responseCode);
    }

    /** A paid purchase that was never consumed, as a flow left unfinished would leave it. */
    public static synchronized Purchase ownPurchase(String packageName, String sku, String accountId, String profileId) {
        Purchase purchase = newPurchase(packageName, sku, accountId, profileId);
        sOwned.add(purchase);
        return purchase;
    }

    static synchronized BillingResult answer(String operation) {
        Integer code = sFailures.remove(operation);
        return new BillingResult(code == null ? BillingClient.BillingResponseCode.OK : code);
    }

    static synchronized List<SkuDetails> details(List<String> skus) {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : skus) {
            if (sCatalog.containsKey(sku)) {
                list.add(sCatalog.get(sku));
            }
        }
        return list;
    }

    /** The key that checks the store's receipts; null before the first receipt. */
    public static synchronized PublicKey publicKey() {
        return sKeys == null ? null : sKeys.getPublic();
    }

    /** The purchases the store holds, not yet consumed. */
    public static synchronized List<Purchase> owned() {
        return new ArrayList<>(sOwned);
    }

    /** The purchase the flow ends in, or null when it is not paid or the sku is owned already. */
    static synchronized Purchase purchase(String packageName, BillingFlowParams params) {
        String sku = params.getSkuDetails().getSku();
        if (isOwned(sku) || !sPaid.remove(sku)) {
            return null;
        }
        return ownPurchase(packageName, sku, params.getAccountId(), params.getProfileId());
    }

    static synchronized BillingResult unpaid(String sku) {
        return isOwned(sku) ? new BillingResult(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
                : new BillingResult(BillingClient.BillingResponseCode.USER_CANCELED);
    }

    static synchronized BillingResult consume(String purchaseToken) {
        for (Iterator<Purchase> it = sOwned.iterator(); it.hasNext(); ) {
            if (it.next().getPurchaseToken().equals(purchaseToken)) {
                it.remove();
                return new BillingResult(BillingClient.BillingResponseCode.OK);
            }
        }
        return new BillingResult(BillingClient.BillingResponseCode.ITEM_NOT_OWNED);
    }

    private static boolean isOwned(String sku) {
        for (Purchase purchase : sOwned) {
            if (purchase.getSkus().contains(sku)) {
                return true;
            }
        }
        return false;
    }

    private static Purchase newPurchase(String packageName, String sku, String accountId, String profileId) {
        try {
            sCount++;
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA.STANDIN-" + sCount)
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseToken", "token-" + sku + "-" + sCount)
                    .put("obfuscatedAccountId", accountId)
                    .put("obfuscatedProfileId", profileId);
            if (sKeys == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                sKeys = generator.generateKeyPair();
            }
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(sKeys.getPrivate());
            signature.update(json.toString().getBytes(StandardCharsets.UTF_8));
            return new Purchase(json.toString(), Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
