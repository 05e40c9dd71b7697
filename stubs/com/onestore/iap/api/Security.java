/*
 * Stand-in for the ONE store IAP SDK (com.onestore.iap.api, API v5), which no registry serves:
 * only the members that the gateway calls. The store behind it is StandInOneStore.
 */
package com.onestore.iap.api;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class Security {

    /**
     * Checks a receipt's signature (SHA256withRSA, Base64) with the app's public key (X.509, Base64).
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
            throws PurchaseClient.IapException {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            throw new PurchaseClient.IapException("public key, data or signature missing");
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new PurchaseClient.IapException("invalid public key: " + e.getMessage());
        }
    }
}
