/*
 * STAND-IN for the Google Play Billing Library 3.x API (com.android.billingclient:billing; only 4.x
 * is served and it lacks Purchase.getSku() and queryPurchases). Written from the calls in
 * bl/IapManager.java; see BillingClient.java for what the stand-in store answers.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
