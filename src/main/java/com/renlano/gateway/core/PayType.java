/*
 * Source-only int constants for the two stores; they key PayManagerFactory's class-name map.
 */
package com.renlano.gateway.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PayType {
        int GOOGLE = 0x00;
        int ONE_STORE = 0x01;
}
