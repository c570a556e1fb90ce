/*
 * Drives the subscription paths from screens and from jobs, checking which activity starts next,
 * which dialog text appears and how many jobs are queued. Accounts come from newAccount with
 * PASSWORD and log in through LoginActivity or ApiService directly. completeAddress fills a
 * billing address when a test needs the purchase step. PaidBillingClient replaces IapManager's
 * billing client by reflection, so a billing flow completes inside the click and reaches
 * IapManager's own purchase listener.
 */
package hu.sytalin.doculex.bl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.path.android.jobqueue.RetryConstraint;

import hu.sytalin.doculex.App;
import hu.sytalin.doculex.AppTest;
import hu.sytalin.doculex.R;
import hu.sytalin.doculex.bo.response.mobilebundle.Product;
import hu.sytalin.doculex.ui.ExpiredProductActivity;
import hu.sytalin.doculex.ui.LoginActivity;
import hu.sytalin.doculex.ui.MainActivity;
import hu.sytalin.doculex.ui.RegisterSecondaryActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The subscription jobs: expired screen, purchase (unpaid, and paid by PaidBillingClient below),
 * settings purchase, the add-product retry job and IapManager's product choice.
 */
public class SubscriptionTest extends AppTest {

    /**
     * The same password creates each account and logs it in.
     */
    private static final String PASSWORD = "secret1";

    @Test
    public void expiredScreenThroughLoginUnpaidPurchaseFails() throws Exception {
        ExpiredProductActivity expired = loginToExpired(newAccount(PASSWORD));
        // The stand-in server never had a product for the user.
        assertEquals(expired.getString(R.string.expired_subtitle, expired.getString(R.string.expired_product_name_none)),
                ((TextView) expired.findViewById(R.id.expired_subtitle)).getText().toString());
        // With the address complete, the plan button reaches the purchase step instead of the
        // billing address screen.
        completeAddress();

        // No PaidBillingClient is installed here, so the purchase must end in the
        // iap_google_purchase_failed dialog.
        expired.findViewById(R.id.expired_one_month_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(expired.getString(R.string.iap_google_purchase_failed), dialogText(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void paidPurchaseOpensMainWithAddProductJobQueued() throws Exception {
        ExpiredProductActivity expired = loginToExpired(newAccount(PASSWORD));
        completeAddress();
        // Installed once the expired screen is up and before the click, so the year button's flow
        // is paid at once.
        PaidBillingClient.install();

        expired.findViewById(R.id.expired_one_year_btn).performClick();
        // The licence stand-in refuses the product: AddProductException queues the retry job.
        waitFor(() -> shadowOf(expired).peekNextStartedActivity() != null);
        // getNextStartedActivity also consumes the intent that peek found.
        assertEquals(MainActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
        assertTrue(expired.isFinishing());
        waitFor(() -> App.getJobManager().count() == 1);
    }

    /**
     * Without completeAddress the plan button must open RegisterSecondaryActivity and leave the
     * progress view hidden.
     */
    @Test
    public void expiredPlanWithIncompleteAddressOpensBillingAddressWithoutSpinner() throws Exception {
        ExpiredProductActivity expired = loginToExpired(newAccount(PASSWORD));
        expired.findViewById(R.id.expired_one_month_btn).performClick();
        waitFor(() -> shadowOf(expired).peekNextStartedActivity() != null);
        assertEquals(RegisterSecondaryActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, expired.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void settingsMonthWithIncompleteAddressOpensBillingAddress() throws Exception {
        // Logs in without the login screen, so the main screen opens for a logged-in user.
        ApiService.getInstance().loginAndStoreToken(newAccount(PASSWORD), PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_setting_btn).performClick();
        waitFor(() -> main.findViewById(R.id.settings_month_btn) != null);

        main.findViewById(R.id.settings_month_btn).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(RegisterSecondaryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The product goes into the main screen's product list before settings opens; both purchase
     * containers must then be GONE.
     */
    @Test
    public void settingsHidePurchaseForSubscribedUser() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // What checkToken fills for a user with a yearly product.
        Product yearly = new Product();
        yearly.id = "DOCULEXHAVI-NG";
        main.getDoculexProducts().add(yearly);

        main.findViewById(R.id.main_setting_btn).performClick();
        waitFor(() -> main.findViewById(R.id.settings_month_container) != null);
        assertEquals(View.GONE, main.findViewById(R.id.settings_month_container).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.settings_year_container).getVisibility());
    }

    @Test
    public void addProductJobLogsInAgainAndThrowsWhenRefused() throws Exception {
        // onRun is called directly, outside the job manager, so its exception reaches
        // assertThrows.
        AddProductJob job = new AddProductJob(newAccount(PASSWORD), PASSWORD, "DOCULEXIAPH-NG", null);
        // With the relogin's token the server answers the refusal itself, not "token expired".
        Throwable refused = assertThrows(Throwable.class, job::onRun);
        assertEquals("Add product failed", refused.getMessage());

        // With the arguments 3 and 20 the job must ask for a retry after 4000 ms.
        RetryConstraint retry = job.shouldReRunOnThrowable(refused, 3, 20);
        assertTrue(retry.shouldRetry());
        assertEquals(Long.valueOf(4000), retry.getNewDelayInMs());
    }

    /**
     * The inventory loads before PaidBillingClient is installed, since its querySkuDetailsAsync
     * never answers.
     */
    @Test
    public void iapManagerMapsProductIdsAndPrefersYearly() throws Exception {
        IapManager iap = IapManager.getInstance();
        AtomicBoolean loaded = new AtomicBoolean();
        iap.onCreate(RuntimeEnvironment.getApplication(), new IapManager.InventoryCallback() {
            @Override
            public void onFail() {
            }

            @Override
            public void onInventoryLoaded(String monthlyCost, String yearlyCost) {
                loaded.set(true);
            }
        });
        waitFor(loaded::get);
        PaidBillingClient store = PaidBillingClient.install();
        IapManager.PurchaseCallback callback = new IapManager.PurchaseCallback() {
            @Override
            public void onPurchaseFailed() {
            }

            @Override
            public void onPurchaseCompleted() {
            }
        };

        // Each buyItem must launch the id in lower case with - turned into _, e.g. DOCULEXIAPH-NG
        // to doculexiaph_ng; PaidBillingClient ignores the null activity.
        iap.buyItem(null, callback, "DOCULEXIAPH-NG");
        assertEquals("doculexiaph_ng", store.launchedSku);
        iap.buyItem(null, callback, "DOCULEXIAPE-NG");
        assertEquals("doculexiape_ng", store.launchedSku);

        // Two purchases in one update; acknowledgedToken holds the last acknowledgement, which
        // must be for doculexiape_ng.
        store.listener.onPurchasesUpdated(PaidBillingClient.OK,
                Arrays.asList(PaidBillingClient.purchase("doculexiaph_ng"), PaidBillingClient.purchase("doculexiape_ng")));
        assertEquals("paid-doculexiape_ng", store.acknowledgedToken);
    }

    /**
     * waitFor returns only after onCompleted sets done; a refusal or exception throws
     * AssertionError inside the callback instead.
     */
    private void completeAddress() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        ApiService.getInstance().modifyUserAddress(ApiService.getInstance().getCurrentToken(),
                "Budapest", "Fő utca 1.", "1011", "", answer(done));
        waitFor(done::get);
    }

    /**
     * Logs in on the login screen and opens the expired screen it starts, once its prices are in.
     */
    private ExpiredProductActivity loginToExpired(String user) throws Exception {
        // The expired screen is built from the very intent the login screen started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(PASSWORD);
        login.findViewById(R.id.login_signin_btn).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ExpiredProductActivity.class.getName(), next.getComponent().getClassName());

        ExpiredProductActivity expired = Robolectric.buildActivity(ExpiredProductActivity.class, next).setup().get();
        // The month price turning visible marks that prices have loaded.
        waitFor(() -> expired.findViewById(R.id.expired_month_price).getVisibility() == View.VISIBLE);
        return expired;
    }

    private static String dialogText(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_subtitle)).getText().toString();
    }

    /**
     * A callback that only records success; its type follows the call site.
     */
    private static <T> ResponseCallback<T> answer(AtomicBoolean done) {
        return new ResponseCallback<T>() {
            @Override
            public void onCompleted(T response) {
                done.set(true);
            }

            @Override
            public void onFail(T response) {
                throw new AssertionError("refused: " + response);
            }

            @Override
            public void onException(Throwable e) {
                throw new AssertionError(e);
            }
        };
    }

    /**
     * Test-only store that takes the payment: a billing flow ends with the flow's product purchased
     * (purchase token "paid-" + product id). It records the launched product and the acknowledged
     * token, owns nothing to consume, and install() puts it in place of IapManager's store.
     */
    static class PaidBillingClient extends BillingClient {
        /**
         * One OK result shared by every answer this store gives.
         */
        static final BillingResult OK = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
        /**
         * IapManager's own purchase listener, read from its private field, so purchases made here
         * reach IapManager as real store updates would.
         */
        final PurchasesUpdatedListener listener;
        String launchedSku;
        /**
         * Overwritten by each acknowledgement, so it keeps the last token.
         */
        String acknowledgedToken;

        PaidBillingClient(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        static PaidBillingClient install() throws Exception {
            // The listener is read before the store is put into the singleton's billingClient
            // field.
            Field field = IapManager.class.getDeclaredField("purchasesUpdatedListener");
            field.setAccessible(true);
            PaidBillingClient store = new PaidBillingClient((PurchasesUpdatedListener) field.get(IapManager.getInstance()));
            setField(IapManager.getInstance(), "billingClient", store);
            return store;
        }

        static Purchase purchase(String sku) throws JSONException {
            // purchase("doculexiape_ng") has product id doculexiape_ng, purchase token
            // paid-doculexiape_ng and an empty signature.
            return new Purchase("{\"productId\": \"" + sku + "\", \"purchaseToken\": \"paid-" + sku + "\"}", "");
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            // Calls the listener before returning, so the purchase completes inside the buyItem or
            // click that launched it.
            launchedSku = params.getSkuDetails().getSku();
            try {
                listener.onPurchasesUpdated(OK, Collections.singletonList(purchase(launchedSku)));
            } catch (JSONException e) {
                // JSONException is checked and the override cannot declare it, so it is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
            return OK;
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
            // The response listener is never called.
            acknowledgedToken = params.getPurchaseToken();
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            // An OK answer with no purchases owned.
            return new Purchase.PurchasesResult(OK, new ArrayList<>());
        }

        /**
         * Does nothing and never calls the listener; the same holds for the empty overrides below.
         */
        @Override
        public void startConnection(BillingClientStateListener listener) {
        }

        @Override
        public void endConnection() {
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        }
    }
}
