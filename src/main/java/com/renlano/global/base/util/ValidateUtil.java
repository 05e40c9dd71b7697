/*
 * Character checks with String.matches, which must match the whole string.
 */
package com.renlano.global.base.util;

/**
 * Checks the characters of user input; the callers check the lengths.
 */
public class ValidateUtil {

    public static boolean isValidUid(String uid) {
        // ASCII digits only. Because of the +, an empty string fails, and "12a" fails because
        // matches must cover the whole string.
        return uid.matches("[0-9]+");
    }

    public static boolean isValidInheritCode(String inheritCode) {
        return inheritCode.matches("[A-Za-z0-9]+");
    }
}
