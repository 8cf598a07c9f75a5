/*
 * An immutable pair of a product id and a purchase state; IabHelper always builds it with state 0,
 * purchased, and Inventory keys it by getSku.
 */
package com.dalsavo.timer.googleplay.util;

/**
 * Part of the plain stand-in for the Play billing helper (see IabHelper): one owned product.
 */
public class Purchase {

    private String sku;
    /**
     * 0 = purchased, 1 = canceled, 2 = refunded.
     */
    private int purchaseState;

    public Purchase(String sku, int purchaseState) {
        this.sku = sku;
        this.purchaseState = purchaseState;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    @Override
    public String toString() {
        return "Purchase: " + sku + " (state: " + purchaseState + ")";
    }
}
