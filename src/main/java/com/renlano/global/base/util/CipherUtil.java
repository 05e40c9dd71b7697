/*
 * Seals and opens strings with AES-GCM so they can be kept or sent as text. encryptChecked and
 * decryptChecked convert between UTF-8 text and Base64 around run, which does the cipher work in
 * either direction. encrypt and decrypt wrap those two, logging a warning and returning null
 * instead of throwing. sign is separate: a hex MD5 digest of a string.
 */
package com.renlano.global.base.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM with the key string's UTF-8 bytes as the key (16, 24 or 32 of them, or the key is
 * invalid); the output is Base64 of a random 12-byte IV followed by the sealed data.
 */
public class CipherUtil {

    private static final int IV_LENGTH = 12;

    /**
     * Both directions share one cipher setup, and the mode picks the branch. Every failure leaves
     * as InvalidKeyException, so callers detect a bad key or mismatched data through that one
     * type.
     */
    private static byte[] run(int mode, byte[] input, String key) throws InvalidKeyException {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            if (mode == Cipher.ENCRYPT_MODE) {
                byte[] iv = new byte[IV_LENGTH];
                // A fresh random IV per call, so the same text and key give a different result
                // each time; GCM must never reuse an IV under one key.
                new SecureRandom().nextBytes(iv);
                cipher.init(mode, keySpec, new GCMParameterSpec(128, iv));
                // doFinal appends the 128-bit (16-byte) tag to the ciphertext, so sealed is the
                // input length plus 16.
                byte[] sealed = cipher.doFinal(input);
                // copyOf pads the 12 IV bytes with zeros up to the full length, and the sealed
                // bytes then overwrite the space after them. A 5-byte text gives 12 + 5 + 16 = 33
                // bytes, which is 44 Base64 characters.
                byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
                System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
                return out;
            }
            // Opening reads the IV back from the first 12 bytes and passes only the rest,
            // ciphertext plus tag, to doFinal, so the input must have the layout the encrypt
            // branch writes.
            cipher.init(mode, keySpec, new GCMParameterSpec(128, input, 0, IV_LENGTH));
            return cipher.doFinal(input, IV_LENGTH, input.length - IV_LENGTH);
        } catch (InvalidKeyException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            // Data sealed under another key fails its tag check: the key does not fit the data.
            throw new InvalidKeyException(e);
        }
    }

    public static String encryptChecked(String data, String key) throws InvalidKeyException {
        // NO_WRAP keeps the output on one line, and decryptChecked decodes with the same flag.
        return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, data.getBytes(StandardCharsets.UTF_8), key), Base64.NO_WRAP);
    }

    public static String decryptChecked(String data, String key) throws InvalidKeyException {
        return new String(run(Cipher.DECRYPT_MODE, Base64.decode(data, Base64.NO_WRAP), key), StandardCharsets.UTF_8);
    }

    /**
     * @return null when the key is invalid
     */
    public static String encrypt(String data, String key) {
        try {
            return encryptChecked(data, key);
        } catch (InvalidKeyException e) {
            Logger.w("---CipherUtil--- encrypt : " + e.getMessage());
            return null;
        }
    }

    /**
     * @return null when the key is invalid or does not fit the data
     */
    public static String decrypt(String data, String key) {
        try {
            return decryptChecked(data, key);
        } catch (InvalidKeyException e) {
            Logger.w("---CipherUtil--- decrypt : " + e.getMessage());
            return null;
        }
    }

    /**
     * @return the lowercase hex MD5 of the UTF-8 text
     */
    public static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // %02x on a byte prints its unsigned value as two digits, so each of the 16 digest
                // bytes gives exactly two characters and the result is always 32 long.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on Java platforms, so this is not expected.
            throw new IllegalStateException(e);
        }
    }
}
