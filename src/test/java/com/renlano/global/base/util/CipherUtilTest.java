/*
 * Round-trip tests for CipherUtil with a 32-character key: encrypting changes the text and
 * decrypting with the same key restores it, while decryptChecked with a different key throws
 * InvalidKeyException.
 */
package com.renlano.global.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.InvalidKeyException;

@RunWith(RobolectricTestRunner.class)
public class CipherUtilTest {

    private static final String KEY = "0123456789abcdef0123456789abcdef";

    @Test
    public void encryptThenDecryptGivesTheText() {
        String sealed = CipherUtil.encrypt("https://127.0.0.1/sdk", KEY);
        assertNotEquals("https://127.0.0.1/sdk", sealed);
        assertEquals("https://127.0.0.1/sdk", CipherUtil.decrypt(sealed, KEY));
    }

    @Test(expected = InvalidKeyException.class)
    public void decryptCheckedWithAnotherKeyFails() throws InvalidKeyException {
        String sealed = CipherUtil.encrypt("token", KEY);
        // A key of the same length but a different value; the test passes only if this throws
        // InvalidKeyException.
        CipherUtil.decryptChecked(sealed, "fedcba9876543210fedcba9876543210");
    }
}
