/*
 * Two maps keyed by product id, which IabHelper fills when a query runs and which callers only
 * read afterwards.
 */
package com.dalsavo.timer.googleplay.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the plain stand-in for the Play billing helper (see IabHelper): the products owned and
 * the listings found by one inventory query.
 */
public class Inventory {

    private Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
    private Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    /**
     * Package-private, like the adders, so only code in this package can build or fill an
     * inventory.
     */
    Inventory() {
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    void addSkuDetails(SkuDetails details, String sku) {
        skuMap.put(sku, details);
    }

    void addPurchase(Purchase purchase) {
        // Keyed by the purchase's own id, so a second purchase of the same product replaces the
        // first.
        purchaseMap.put(purchase.getSku(), purchase);
    }
}
