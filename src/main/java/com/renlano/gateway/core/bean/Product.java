/*
 * Mutable holder of one store product. GooglePayManager fills one per SkuDetails, and OrderService
 * sends productId, price, currency and title when it creates an order.
 */
package com.renlano.gateway.core.bean;

/**
 * A store product: price is the amount in micros as text, symbolPrice the price as the store shows it.
 */
public class Product {
    private String productId;
    /**
     * Kept as text so no precision is lost; for example, 1990000 micros is 1.99 in the product's
     * currency.
     */
    private String price;
    private String currency;
    /**
     * symbolPrice and desc are for display only; the order parameters built in OrderService never
     * include them.
     */
    private String symbolPrice;
    private String title;
    private String desc;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getSymbolPrice() {
        return symbolPrice;
    }

    public void setSymbolPrice(String symbolPrice) {
        this.symbolPrice = symbolPrice;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public String toString() {
        return "Product{productId='" + productId + "', price='" + price + "', currency='" + currency
                + "', symbolPrice='" + symbolPrice + "', title='" + title + "', desc='" + desc + "'}";
    }
}
