/*
 * Getter-only reply bean. The amounts are kept as the strings sent, so any parsing is left to the
 * code that logs them. The flags are plain ints compared against 1.
 */
package com.renlano.global.core.bean;

import lombok.Getter;

/**
 * The confirm-order reply: each flag set to 1 asks for one purchase event (the user's first
 * purchase, the AppsFlyer and the Facebook revenue), with the amounts and currencies to log.
 */
@Getter
public class ConfirmOrderBean {
    private String productId;
    private int firstConfirm;
    private int addAfLog;
    private String afLogAmount;
    private String afLogCurrency;
    private int addFacebookLog;
    private String facebookLogAmount;
    private String facebookLogCurrency;
}
