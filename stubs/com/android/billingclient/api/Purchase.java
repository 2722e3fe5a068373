// Stand-in for Google Play Billing (billing-library 1.x Purchase): an owned product, known by its SKU.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    private final String sku;

    /**
     * Takes a bare SKU, unlike the library, which parses purchase JSON.
     */
    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
