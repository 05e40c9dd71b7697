/*
 * Checks that PayError.fromCode keeps the given code and maps codes from different stores that
 * mean the same thing to one message. A code it does not recognize gets the general failure
 * message.
 */
package com.renlano.global.core.moudle.pay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayErrorTest {

    /**
     * Asserts the code is kept unchanged, then returns the message, so each assertion below
     * compares only texts.
     */
    private static String message(int code) {
        PayError error = PayError.fromCode(RuntimeEnvironment.getApplication(), code);
        assertEquals(code, error.code);
        return error.errorMsg;
    }

    // Each store's code of one kind gives that kind's message; an unknown code the general one
    @Test
    public void codesOfEveryStoreMapToTheirKind() {
        assertEquals("The payment was cancelled.", message(60000));
        // 220 and 60000 are two stores' codes for a cancel, so they must give the same text.
        assertEquals(message(60000), message(220));
        assertEquals("You own this item already; it will be delivered.", message(0x6c));
        assertEquals(message(0x6c), message(60051));
        // A negative code is mapped by its value like any other.
        assertEquals("This item is not on sale.", message(-5));
        assertEquals("The payment is still pending.", message(211));
        // 30001 is matched by none of the kinds above, so it gets the general failure text.
        assertEquals("The payment failed.", message(30001));
    }
}
