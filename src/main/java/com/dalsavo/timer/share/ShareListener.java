/*
 * The callbacks a screen passes to ShareManager; result carries whatever the platform returned,
 * and cancels and errors add a message.
 */
package com.dalsavo.timer.share;

/**
 * Receives the answers of the share platforms. status is 1 for a login, 2 for a share and 3 for a
 * payment; platform is 3 Facebook, 6 WeChat or 7 Twitter.
 */
public interface ShareListener {

    void onSuccess(Object result, int status, String platformName, int platform);

    void onCancel(Object result, int status, String message, String platformName, int platform);

    void onError(Object result, int status, String message, String platformName, int platform);
}
