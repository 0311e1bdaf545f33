/*
 * Stand-in for the in-app billing helper's Purchase (Google Play billing, not served): one bought
 * item, named by its SKU.
 */
package com.branolia.texter.inappbilling.util;

public class Purchase {

    private final String sku;

    /**
     * The real class is built from the purchase's JSON and a signature.
     */
    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
