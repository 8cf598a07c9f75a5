/*
 * Pairs a response code with a message; isSuccess compares the code with the helper's OK code, so
 * every non-zero code, such as 3, is a failure.
 */
package com.dalsavo.timer.googleplay.util;

/**
 * Part of the plain stand-in for the Play billing helper (see IabHelper): the outcome of a billing
 * operation, a response code (0 = OK) and a message.
 */
public class IabResult {

    private int response;
    private String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
