/*
 * Carries a purchase receipt and its signature. GooglePayManager sets them from the Play
 * purchase's original JSON and signature, and OrderService sends them as the receipt and signature
 * parameters.
 */
package com.renlano.gateway.core.bean;

/**
 * The store's receipt of a purchase and its signature.
 */
public class PurchaseInfo {
    private String receipt;
    private String receiptSignature;

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public String getReceiptSignature() {
        return receiptSignature;
    }

    public void setReceiptSignature(String receiptSignature) {
        this.receiptSignature = receiptSignature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo{receipt='" + receipt + "', receiptSignature='" + receiptSignature + "'}";
    }
}
