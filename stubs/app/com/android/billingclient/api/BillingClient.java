/*
 * STAND-IN for the Google Play Billing Library 3.x API (com.android.billingclient:billing; only 4.x
 * is served and it lacks Purchase.getSku() and queryPurchases). Written from the calls in
 * bl/IapManager.java.
 *
 * What the stand-in store answers (StandInBillingClient, built by newBuilder(..).build()): UNPAID.
 * - startConnection: the connection sets up; the listener hears OK.
 * - querySkuDetailsAsync: lists those of the requested in-app SKUs it knows, at FIXED LOCAL PRICES:
 *   "doculexiaph_ng" (monthly) 2 990 HUF and "doculexiape_ng" (yearly) 29 990 HUF.
 * - queryPurchases: nothing is owned, for any argument (OK with an empty list).
 * - launchBillingFlow: no payment can be made; the flow ends without a purchase and the
 *   PurchasesUpdatedListener hears USER_CANCELED (DEVELOPER_ERROR when no SkuDetails was given).
 * - consumeAsync / acknowledgePurchase: nothing is owned, so the listener hears ITEM_NOT_OWNED.
 * - after endConnection every call answers SERVICE_DISCONNECTED.
 * Listener answers are posted to the main thread, as the real client delivers them.
 *
 * There is no "paid" switch. A test that needs a purchase builds one itself (new Purchase(json, "")
 * with "productId" and "purchaseToken") and hands it with an OK BillingResult to the
 * PurchasesUpdatedListener that was given to the builder, or installs its own BillingClient
 * subclass; that code lives among the tests alone.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

public abstract class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract Purchase.PurchasesResult queryPurchases(String skuType);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void consumeAsync(ConsumeParams params, ConsumeResponseListener listener);

    public abstract void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Accepted for the 3.x call chain; the stand-in store never has pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new StandInBillingClient(listener);
        }
    }
}
