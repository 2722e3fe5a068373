// Stand-in for Google Play Billing (billing-library 1.x SkuDetails): a product on sale and its price.
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku, price;

    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
