/*
 * STAND-IN for the Google Play Billing Library 3.x API: the store behind BillingClient.newBuilder.
 * It answers UNPAID (see BillingClient.java): nothing is owned, a billing flow ends without a
 * purchase, and it lists the two DocuLex SKUs at fixed local prices.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers each BillingClient call locally from a connected flag and a fixed catalogue of two SKUs,
 * posting listener results to the main looper, so no Play service is ever reached.
 */
class StandInBillingClient extends BillingClient {

    private static final String TAG = "BillingStandIn";
    private static final String CURRENCY = "HUF";
    /**
     * The in-app SKUs the store knows, with their fixed prices in micros of CURRENCY.
     */
    private static final Map<String, Long> CATALOGUE = new LinkedHashMap<>();

    static {
        CATALOGUE.put("doculexiaph_ng", 2990L * 1000000L);
        CATALOGUE.put("doculexiape_ng", 29990L * 1000000L);
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean connected;

    StandInBillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    @Override
    public void startConnection(final BillingClientStateListener listener) {
        // The client counts as ready before the OK is delivered, so calls made straight after
        // startConnection already succeed here, whereas the real client answers
        // SERVICE_DISCONNECTED until setup has finished.
        connected = true;
        Log.d(TAG, "startConnection");
        mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    @Override
    public void endConnection() {
        Log.d(TAG, "endConnection");
        connected = false;
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!connected) {
            mainHandler.post(() -> listener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        final List<SkuDetails> found = new ArrayList<>();
        // Only INAPP queries find anything; a SUBS query gets OK with an empty list.
        if (SkuType.INAPP.equals(params.getSkuType())) {
            for (String sku : params.getSkusList()) {
                Long priceMicros = CATALOGUE.get(sku);
                if (priceMicros != null) {
                    found.add(skuDetails(sku, priceMicros));
                }
            }
        }
        Log.d(TAG, "querySkuDetailsAsync " + params.getSkusList() + " -> " + found.size() + " found");
        mainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected) {
            return new Purchase.PurchasesResult(disconnected(), null);
        }
        Log.d(TAG, "queryPurchases " + skuType + " -> none owned");
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), new ArrayList<Purchase>());
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult flowEnd;
        BillingResult launch;
        if (!connected) {
            launch = disconnected();
            flowEnd = launch;
        } else if (params.getSkuDetails() == null) {
            launch = result(BillingResponseCode.DEVELOPER_ERROR, "No SkuDetails in BillingFlowParams.");
            flowEnd = launch;
        } else {
            launch = result(BillingResponseCode.OK, "");
            flowEnd = result(BillingResponseCode.USER_CANCELED, "The stand-in store takes no payment.");
        }
        Log.d(TAG, "launchBillingFlow -> " + flowEnd);
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(flowEnd, null));
        return launch;
    }

    @Override
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final BillingResult answer = connected ? notOwned() : disconnected();
        Log.d(TAG, "consumeAsync " + params.getPurchaseToken() + " -> " + answer);
        mainHandler.post(() -> listener.onConsumeResponse(answer, params.getPurchaseToken()));
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult answer = connected ? notOwned() : disconnected();
        Log.d(TAG, "acknowledgePurchase " + params.getPurchaseToken() + " -> " + answer);
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(answer));
    }

    private static SkuDetails skuDetails(String sku, long priceMicros) {
        try {
            JSONObject json = new JSONObject();
            json.put("productId", sku);
            json.put("type", SkuType.INAPP);
            json.put("price_amount_micros", priceMicros);
            json.put("price_currency_code", CURRENCY);
            return new SkuDetails(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult notOwned() {
        return result(BillingResponseCode.ITEM_NOT_OWNED, "Nothing is owned in the stand-in store.");
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Call startConnection first.");
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }
}
