/*
 * Stand-in for the in-app billing helper's IabResult (Google Play billing, not served): the outcome
 * of a billing operation, a Play billing response code (0 OK, 3 billing unavailable, 7 item already
 * owned, ...) with its message.
 */
package com.branolia.texter.inappbilling.util;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isFailure() {
        return response != IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        // The real class shows the response's description here, not its number.
        return "IabResult: " + message + " (response " + response + ")";
    }
}
