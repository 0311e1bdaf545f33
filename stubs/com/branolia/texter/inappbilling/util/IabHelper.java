/*
 * Stand-in for the in-app billing helper IabHelper (Google Play billing service, not served).
 * Billing answers unpaid: setup succeeds, but Google Play's billing service is not on this device,
 * so every purchase flow fails with response 3 (billing unavailable) and no purchase, and no
 * activity result is the billing flow's. Only a test may make it answer otherwise, through
 * answerPurchasesForTest, which no app code calls.
 */
package com.branolia.texter.inappbilling.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private static IabResult testResult;
    private static Purchase testPurchase;

    private final Context context;
    private final String base64PublicKey;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context;
        this.base64PublicKey = base64PublicKey;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        if (listener != null) {
            // This stub reports success at once, on the calling thread. The real helper binds to
            // the billing service first and, when the device has no such service, reports response
            // 3 from setup instead.
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        }
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        IabResult result = testResult != null ? testResult
                : new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        if (listener != null) {
            listener.onIabPurchaseFinished(result, testResult != null ? testPurchase : null);
        }
    }

    /** Whether the result belongs to a purchase flow; no flow here starts an activity. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Ends the pending asynchronous operation; there is none. */
    public void flagEndAsync() {
    }

    /**
     * For tests only: the answer every later purchase flow gives (e.g. response 0 with a Purchase,
     * or 7 for an item already owned); null result goes back to unpaid.
     */
    public static void answerPurchasesForTest(IabResult result, Purchase purchase) {
        testResult = result;
        testPurchase = purchase;
    }
}
