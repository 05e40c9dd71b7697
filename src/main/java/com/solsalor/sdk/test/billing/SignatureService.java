/*
 * Signs a string with an RSA private key using SHA-1 and returns the signature as single-line
 * Base64 text. The key is kept as Base64-encoded PKCS#8 text from construction. sign(String) turns
 * the text into UTF-8 bytes, the middle overload decodes the key, and the innermost overload
 * builds the key and signs. Failures are caught at each level, so callers get null or an empty
 * signature instead of an exception.
 */
package com.solsalor.sdk.test.billing;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignatureService {

    private String privateKey;

    public SignatureService(String privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * Any failure while decoding the key text is swallowed, which leaves the returned value null.
     */
    private byte[] sign(byte[] data, String charset) {
        byte[] secret = null;
        try {
            byte[] privKey;
            // sign(String) always passes UTF-8, so the key text is converted to bytes in that
            // charset before decoding.
            if (null != charset) {
                privKey = Base64.decode(privateKey.getBytes(charset), Base64.DEFAULT);
            } else {
                privKey = Base64.decode(privateKey, Base64.DEFAULT);
            }
            secret = sign(privKey, data);
        } catch (Exception e) {
        }
        return secret;
    }

    private byte[] sign(byte[] privateKey, byte[] data) {
        // Starts as an empty array, so a failed key parse or signing returns zero bytes rather
        // than null.
        byte[] signature = new byte[0];
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKey);
            PrivateKey myPrivateKey = keyFactory.generatePrivate(keySpec);
            Signature mySignature = Signature.getInstance("SHA1WithRSA");
            mySignature.initSign(myPrivateKey);
            mySignature.update(data);
            signature = mySignature.sign();
        } catch (Exception e) {
            Log.d("FlexionDefSig", "Signing purchase failed.");
        }
        return signature;
    }

    public String sign(String s) {
        String encoded = null;
        try {
            String charset = "UTF-8";
            byte[] data = s.getBytes(charset);
            byte[] signature = sign(data, charset);
            encoded = new String(Base64.encode(signature, Base64.NO_WRAP), charset);
        } catch (Exception e) {
            // A null result from the key step makes the encoding throw, and the method then
            // returns null.
            Log.d("SignatureService", "Unable to sign data: " + s + "\n" + e.getMessage());
        }
        return encoded;
    }
}
