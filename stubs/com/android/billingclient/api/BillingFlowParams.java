// Stand-in for Google Play Billing (billing-library 1.x BillingFlowParams). The stand-in refuses
// every purchase flow, so it needs none of its values.
package com.android.billingclient.api;

public class BillingFlowParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
