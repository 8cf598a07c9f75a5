/*
 * Throws AssertionError with the given message when a required condition is false.
 */
package com.dalsavo.timer.net.http;

class Assertions {

    public static void require(boolean condition, String message) {
        if (!condition) throw new AssertionError(message);
    }
}
