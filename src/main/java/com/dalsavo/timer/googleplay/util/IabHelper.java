/*
 * Follows the asynchronous shape of a billing helper without contacting any store. Every operation
 * posts its answer, so a listener runs only after the calling method has returned. Calls must come
 * in order: startSetup, then wait for its listener, then run queryInventoryAsync or
 * launchPurchaseFlow one at a time, and finally dispose. The static paidSkus set is shared by
 * every helper and is the only source of purchases; getPrice knows only the ids in SkuLists.
 */
package com.dalsavo.timer.googleplay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A plain stand-in for the Play in-app billing helper, which the build can't get: there is no
 * store here. It answers unpaid: setup succeeds, an inventory query lists no purchases (only the
 * listings and prices of its own table), and a purchase flow fails. Only a test's own call to
 * setPaidForTest makes it report a product as bought. Listeners are called on the main thread.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * Products that tests mark as bought; empty in the app.
     */
    private static final Set<String> paidSkus = new HashSet<String>();

    /**
     * Answers are posted here and are never delivered inside the calling method.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone = false;
    private boolean disposed = false;
    private boolean asyncInProgress = false;
    private String asyncOperation = "";

    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * For tests only: the store reports the product as bought until clearPaidForTest.
     */
    public static void setPaidForTest(String sku) {
        paidSkus.add(sku);
    }

    public static void clearPaidForTest() {
        paidSkus.clear();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // A second setup on the same helper fails. After dispose, setupDone is false again but
        // disposed stays true, so a new setup's listener is never called.
        if (setupDone) throw new IllegalStateException("IAB helper is already set up.");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (disposed) return;
                // setupDone becomes true only here, after the post has run, so a
                // queryInventoryAsync called straight after startSetup, before the listener fires,
                // throws IllegalStateException.
                setupDone = true;
                if (listener != null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                }
            }
        });
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        // Marks the operation as running; a second query or purchase started before this one's
        // runnable has run throws IabAsyncInProgressException.
        flagStartAsync("refresh inventory");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared first, even when the helper is disposed or there is no
                // listener, so that the next operation can start.
                flagEndAsync();
                if (disposed || listener == null) return;
                Inventory inventory = new Inventory();
                // Each marked product is reported as owned with state 0, purchased.
                for (String sku : paidSkus) {
                    inventory.addPurchase(new Purchase(sku, 0));
                }
                // Listings are added only when they are asked for, and only for ids getPrice
                // knows; a null moreItemSkus or a false querySkuDetails gives an inventory without
                // listings.
                if (querySkuDetails && moreItemSkus != null) {
                    for (String sku : moreItemSkus) {
                        String price = getPrice(sku);
                        if (price != null) {
                            inventory.addSkuDetails(new SkuDetails(sku, price), sku);
                        }
                    }
                }
                listener.onQueryInventoryFinished(
                        new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /**
     * There is no store to pay in, so the flow fails, unless a test has marked the product bought.
     */
    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        handler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                if (disposed || listener == null) return;
                // After setPaidForTest("timer.alltheme"), for example, that product succeeds,
                // while any other id gets response 3 and a null purchase.
                if (paidSkus.contains(sku)) {
                    listener.onIabPurchaseFinished(
                            new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku, 0));
                } else {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing Unavailable"), null);
                }
            }
        });
    }

    /**
     * The stand-in starts no store screen, so no activity result is ever its own.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() throws IabAsyncInProgressException {
        // Refuses while a posted query or purchase is still waiting, that is, between its call and
        // the run of its runnable.
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't dispose because an async operation ("
                    + asyncOperation + ") is in progress.");
        }
        setupDone = false;
        disposed = true;
    }

    /**
     * The stand-in's own price list: the three plans and the single products of SkuLists.
     */
    private static String getPrice(String sku) {
        // The plans are checked first because their ids also appear in the ring, theme and noise
        // lists; so timer.allring gets 2.99 and timer.ring_harp gets 0.99.
        if (SkuLists.productSkus.contains(sku)) {
            return "US$2.99";
        }
        if (SkuLists.ringSkus.contains(sku) || SkuLists.themeSkus.contains(sku)
                || SkuLists.noiseSkus.contains(sku) || SkuLists.noiseBonusSkus.contains(sku)) {
            return "US$0.99";
        }
        // Unknown ids get null, and the query then adds no listing for them.
        return null;
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
    }

    private void flagEndAsync() {
        asyncOperation = "";
        asyncInProgress = false;
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }
}
