/*
 * Holds two global switches and passes on device facts kept elsewhere.
 */
package com.dalsavo.timer.util;

import android.content.Context;

import com.dalsavo.timer.GApplication;
import com.dalsavo.timer.cache.AppSettings;

/**
 * Build switches and the device facts sent to the server.
 */
public class AppConfig {

    /** Logging on; off in a release build. */
    public static boolean debug = false;

    /** Payments go to the server's test payment type instead of production. */
    public static boolean testPay = false;

    /**
     * The context is not read: the id comes from AppSettings, and the channel below comes from
     * GApplication.
     */
    public static String getDeviceId(Context context) {
        return AppSettings.getDeviceId();
    }

    public static String getChannel(Context context) {
        return GApplication.getChannel();
    }
}
