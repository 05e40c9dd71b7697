/*
 * Computes a signature string from a set of params and a key, as MD5 over their sorted text.
 */
package com.renlano.activity.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class SignUtils {

    /**
     * MD5 (lower-case hex) of the params sorted by name and joined as "k1=v1&k2=v2", followed by
     * the key.
     */
    public static String sign(Map<String, String> params, String key) {
        StringBuilder text = new StringBuilder();
        // TreeMap sorts keys in String order, so {b=2, a=1} with key "k" gives the text
        // "a=1&b=2k"; empty params hash the key alone.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0) text.append('&');
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        text.append(key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes positive, so byte -1 prints as "ff" and
                // every byte gives two digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
