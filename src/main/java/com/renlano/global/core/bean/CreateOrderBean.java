/*
 * Getter-only bean with one field, so the order id can't be changed once parsed.
 */
package com.renlano.global.core.bean;

import lombok.Getter;

/**
 * The create-order reply: the order id that the pay channel carries through the purchase.
 */
@Getter
public class CreateOrderBean {
    private String gatewayOrderId;
}
