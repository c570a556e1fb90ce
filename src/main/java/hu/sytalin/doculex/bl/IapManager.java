/*
 * Wraps the Play Billing client for one monthly and one yearly subscription product behind a
 * singleton shared by screens. onCreate connects and then queries both products' details; once
 * loaded, their formatted prices go to the InventoryCallback and the details are kept so buyItem
 * can launch a purchase flow. Purchase results arrive in purchasesUpdatedListener, which reports
 * to the PurchaseCallback and acknowledges the purchase. The consume helpers consume the first
 * owned item and report through the ConsumeCallback. onCreate and onDestroy keep a count of users,
 * so the connection ends only when the last one leaves.
 */
package hu.sytalin.doculex.bl;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class IapManager {

    public static final String TAG = "hu.sytalin.doculex.bl.IapManager";
    private static final String YEARLY_SUBSCRIPTION = "doculexiape_ng";
    private static final String MONTHLY_SUBSCRIPTION = "doculexiaph_ng";

    private static final IapManager instance = new IapManager();
    private InventoryCallback inventoryCallback;
    /**
     * Number of onCreate calls not yet matched by an onDestroy call.
     */
    private int currentSubscriberCount = 0;
    private BillingClient billingClient;
    private ConsumeCallback consumeCallback;
    private PurchaseCallback purchaseCallback;
    /**
     * Null until the details query returns both products; purchaseMonth and purchaseYear read
     * these, so buyItem depends on the inventory having loaded first.
     */
    private SkuDetails monthlyOption;
    private SkuDetails yearlyOption;
    /**
     * Only logs; the acknowledgement result does not reach any callback.
     */
    private final AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {

        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            Timber.d("Purchase acknowledged");
        }
    };
    private final ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String s) {
            // Reports to whichever ConsumeCallback consumeItemsAsync set last; consumeItems sets
            // none, so its result goes to the previous caller or nowhere.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Timber.d("Consume success");
                if (consumeCallback != null) {
                    consumeCallback.onConsumeCompleted();
                }
            } else {
                Timber.d("Consume failed %s", billingResult.getDebugMessage());
                if (consumeCallback != null) {
                    consumeCallback.onConsumeFailed();
                }
            }
        }
    };
    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

            Timber.d("Purchase finished: %s", billingResult);
            // Any non-OK code, including a cancelled purchase, goes to onPurchaseFailed; an OK
            // result with an empty list returns without notifying anyone.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (list.isEmpty()) return;
                // The yearly product is checked first, so when the list holds both products only
                // the yearly one is reported and acknowledged.
                Purchase yearly = getPurchase(list, YEARLY_SUBSCRIPTION);
                if (yearly != null && yearly.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    Timber.d("Yearly purchase completed");
                    // The callback hears of success before the acknowledgement is sent; a purchase
                    // in any state other than PURCHASED, such as pending, gives no callback at
                    // all.
                    purchaseCallback.onPurchaseCompleted();

                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(yearly.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);

                } else {
                    Purchase monthly = getPurchase(list, MONTHLY_SUBSCRIPTION);
                    if (monthly != null && monthly.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        Timber.d("Monthly purchase completed");
                        purchaseCallback.onPurchaseCompleted();

                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(monthly.getPurchaseToken())
                                        .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                    }
                }
            } else {
                purchaseCallback.onPurchaseFailed();
            }
        }
    };

    /**
     * Private so the static instance is the only one.
     */
    private IapManager() {
    }

    public static IapManager getInstance() {
        return instance;
    }

    /**
     * Each call builds a new client and replaces both the shared client and the inventory
     * callback, so the last screen to call onCreate receives the inventory results.
     */
    public void onCreate(Context context, InventoryCallback inventoryCallback) {

        this.inventoryCallback = inventoryCallback;

        currentSubscriberCount += 1;

        // Pending purchases are enabled before build because the billing library requires it.
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        Timber.d("Starting connection.");

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A failed setup skips the inventory query, so the InventoryCallback is not called
                // in that case.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Timber.d("Setup finished: %s", billingResult);
                    List<String> skuList = new ArrayList<>();
                    skuList.add(YEARLY_SUBSCRIPTION);
                    skuList.add(MONTHLY_SUBSCRIPTION);
                    SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                    // Both identifiers are queried together so that onInventoryQueryFinished can
                    // require exactly two results.
                    builder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(builder.build(),
                            (billingResult1, list) -> onInventoryQueryFinished(billingResult1, list));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // No reconnection is attempted here.
                Timber.d("Billing disconnected.");
            }
        });
    }

    public void onDestroy() {
        // The connection ends only when the count returns exactly to zero; two onCreate calls, for
        // example, need two onDestroy calls.
        currentSubscriberCount -= 1;
        if (currentSubscriberCount == 0) {
            Timber.d("Destroying helper.");
            billingClient.endConnection();
        }
    }

    public boolean hasProducts() {
        // Returns true when either query gives a non-empty list; the monthly check comes first
        // only for logging. Needs onCreate to have created billingClient.
        Purchase.PurchasesResult monthly = billingClient.queryPurchases(MONTHLY_SUBSCRIPTION);
        Purchase.PurchasesResult yearly = billingClient.queryPurchases(YEARLY_SUBSCRIPTION);
        if (monthly.getPurchasesList() != null && !monthly.getPurchasesList().isEmpty()) {
            Timber.d("Has monthly product");
            return true;
        } else if (yearly.getPurchasesList() != null && !yearly.getPurchasesList().isEmpty()) {
            Timber.d("Has yearly product");
            return true;
        } else return false;
    }

    /**
     * The accepted SKU strings differ from the store identifiers above and map to the monthly or
     * yearly option; any other value stores the callback but launches nothing.
     */
    public void buyItem(Activity activity, PurchaseCallback callback, String sku) {
        Timber.d("Buying subscription %s", sku);
        this.purchaseCallback = callback;
        if (sku.equals("DOCULEXIAPH-NG")) {
            purchaseMonth(activity);
        } else if (sku.equals("DOCULEXIAPE-NG")) {
            purchaseYear(activity);
        }
    }

    /**
     * Linear search by identifier; returns null when absent.
     */
    private SkuDetails getSkuDetails(List<SkuDetails> skuDetailsList, String sku) {
        for (SkuDetails skuDetails : skuDetailsList) {
            if (skuDetails.getSku().equals(sku)) return skuDetails;
        }
        return null;
    }

    private Purchase getPurchase(List<Purchase> purchaseList, String sku) {
        for (Purchase purchase : purchaseList) {
            if (purchase.getSku().equals(sku)) return purchase;
        }
        return null;
    }

    private void purchaseMonth(Activity activity) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(monthlyOption)
                .build();
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    private void purchaseYear(Activity activity) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(yearlyOption)
                .build();
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * Turns a micro-unit price into a two-decimal string, e.g. 4990000 with EUR gives 4.99 EUR;
     * the decimal separator follows the default locale.
     */
    private String formatCurrency(long price, String unit) {
        return String.format("%.2f", (float) price / 1000000) + " " + unit;
    }

    /**
     * Consumes only the first in-app purchase returned; when there is none, it reports completion
     * at once on the calling thread.
     */
    public void consumeItemsAsync(ConsumeCallback consumeCallback) {
        Timber.d("Consume items");
        this.consumeCallback = consumeCallback;

        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

        if (purchasesResult.getPurchasesList() != null && !purchasesResult.getPurchasesList().isEmpty()) {

            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchasesResult.getPurchasesList().get(0).getPurchaseToken())
                            .build();

            billingClient.consumeAsync(consumeParams, consumeResponseListener);
        } else {
            Timber.d("Nothing to consume");
            this.consumeCallback.onConsumeCompleted();
        }
    }

    private void onInventoryQueryFinished(BillingResult billingResult, List<SkuDetails> list) {
        Timber.d("Query inventory finished.");
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Any count other than two, such as a missing product, leaves the stored options
            // unchanged and calls no callback.
            if (list.size() == 2) {
                monthlyOption = getSkuDetails(list, MONTHLY_SUBSCRIPTION);
                yearlyOption = getSkuDetails(list, YEARLY_SUBSCRIPTION);

                // A product absent from the list gives an empty price string.
                String monthlyCost = monthlyOption != null ?
                        formatCurrency(monthlyOption.getPriceAmountMicros(), monthlyOption.getPriceCurrencyCode()) : "";
                String yearlyCost = yearlyOption != null ?
                        formatCurrency(yearlyOption.getPriceAmountMicros(), yearlyOption.getPriceCurrencyCode()) : "";

                if (inventoryCallback != null) {
                    inventoryCallback.onInventoryLoaded(monthlyCost, yearlyCost);
                }
            }
        } else {
            Timber.d("Query inventory failed.");
            inventoryCallback.onFail();
        }
    }

    /**
     * Works like consumeItemsAsync but for any SKU type, without setting a callback and without
     * reporting when nothing is owned.
     */
    public void consumeItems(String skuType) {
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(skuType);
        if (purchasesResult.getPurchasesList() != null && !purchasesResult.getPurchasesList().isEmpty()) {

            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchasesResult.getPurchasesList().get(0).getPurchaseToken())
                            .build();

            billingClient.consumeAsync(consumeParams, consumeResponseListener);
        }
    }

    public interface PurchaseCallback {
        void onPurchaseFailed();

        void onPurchaseCompleted();
    }

    public interface ConsumeCallback {
        void onConsumeFailed();

        void onConsumeCompleted();
    }

    public interface InventoryCallback {
        void onFail();

        /**
         * The prices come from formatCurrency and may be empty strings.
         */
        void onInventoryLoaded(String monthlyCost, String yearlyCost);
    }
}
