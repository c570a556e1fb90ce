/*
 * STAND-IN for the Google Play Billing Library 3.x API (com.android.billingclient:billing; only 4.x
 * is served and it lacks Purchase.getSku() and queryPurchases). Written from the calls in
 * bl/IapManager.java; see BillingClient.java for what the stand-in store answers.
 */
package com.android.billingclient.api;

public final class ConsumeParams {
    private final String purchaseToken;

    private ConsumeParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static final class Builder {
        private String purchaseToken;

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            return new ConsumeParams(purchaseToken);
        }
    }
}
