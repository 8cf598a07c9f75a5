package com.dalsavo.timer.util;

import android.util.Log;

/**
 * This class is used to print log in console
 */
public class Logger {

    /**
     * Prints log in error level
     * @param tag       the tag of the log
     * @param message   the message of the log
     */
    public static void logError(String tag, String message) {
        // Every method logs only when AppConfig.debug is true. Otherwise nothing reaches logcat,
        // errors included.
        if (AppConfig.debug) {
            Log.e(tag, message);
        }
    }

    /**
     * Prints log with throwable in error level
     * @param tag           the tag of the log
     * @param message       the message of the log
     * @param throwable     the throwable that needs to be logged
     */
    public static void logErrorWithException(String tag, String message, Throwable throwable) {
        if (AppConfig.debug) {
            // Passing the throwable makes logcat print its stack trace after the message.
            Log.e(tag, message, throwable);
        }
    }

    /**
     * Prints log in debug level
     * @param tag       the tag of the log
     * @param message   the message of the log
     */
    public static void logDebug(String tag, String message) {
        if (AppConfig.debug) {
            Log.d(tag, message);
        }
    }

    /**
     * Prints log in verbose level
     * @param tag       the tag of the log
     * @param message   the message of the log
     */
    public static void logVerbose(String tag, String message) {
        if (AppConfig.debug) {
            Log.v(tag, message);
        }
    }

    /** warning */
    public static void logWarning(String tag,String message){
        // Warning level, under the same debug guard as the other methods.
        if (AppConfig.debug) {
            Log.w(tag, message);
        }
    }

    /**
     * Prints log in info level
     * @param tag       the tag of the log
     * @param message   the message of the log
     */
    public static void logInfo(String tag, String message) {
        if (AppConfig.debug) {
            Log.i(tag, message);
        }
    }
}
