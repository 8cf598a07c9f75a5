/*
 * An immutable listing of one product; price is display text from IabHelper's price list, with the
 * currency included, not a number.
 */
package com.dalsavo.timer.googleplay.util;

/**
 * Part of the plain stand-in for the Play billing helper (see IabHelper): a product's listing.
 */
public class SkuDetails {

    private String sku;
    private String price;

    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + sku + " " + price;
    }
}
