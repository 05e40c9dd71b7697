/*
 * Tells whether a class can be loaded by name, to check whether an optional library is on the
 * classpath.
 */
package com.renlano.global.base.util;

public class ClassUtil {

    /**
     * @return whether the optional SDK that holds the class is in the app
     */
    public static boolean isClassAvailable(String className) {
        try {
            // forName also initializes the class, running its static initializers when the lookup
            // succeeds.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
