/*
 * Shows the renewal screen after a product has expired, and takes the user from choosing a monthly
 * or yearly subscription through an in-app purchase to logging back in. A tap on either plan first
 * checks the user's address with ApiService. purchaseItem then consumes pending items and starts
 * the purchase through IapManager. purchaseCallback starts a login through IapLoginManager, and
 * subscribe routes the result to MainActivity or LoginActivity. currentProductID is shared state:
 * purchaseItem sets it, and the login and retry steps read it later. IapManager must be
 * initialised in onCreate before any purchase and released in onDestroy.
 */
package hu.sytalin.doculex.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alvetor.basestarter.bl.PrefManager;
import com.rey.material.widget.ProgressView;

import hu.sytalin.doculex.App;
import hu.sytalin.doculex.R;
import hu.sytalin.doculex.bl.AddProductJob;
import hu.sytalin.doculex.bl.ApiService;
import hu.sytalin.doculex.bl.IapLoginManager;
import hu.sytalin.doculex.bl.IapManager;
import hu.sytalin.doculex.bl.ResponseCallback;
import hu.sytalin.doculex.bo.LoginResult;
import hu.sytalin.doculex.bo.response.mobilebundle.LastProduct;
import hu.sytalin.doculex.bo.response.mobilebundle.UserAddress;
import hu.sytalin.doculex.ui.view.ErrorDialog;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import timber.log.Timber;

public class ExpiredProductActivity extends AppCompatActivity
{
    /**
     * Intent extra keys written by getIntent and read back in onCreate.
     */
    private static final String PRODUCT_ID = "PRODUCT_ID";

    private static final String USERNAME = "USERNAME";

    private static final String PASSWORD = "PASSWORD";

    @BindView(R.id.expired_subtitle)
    TextView loginSubtitle;

    @BindView(R.id.expired_month_price)
    TextView monthPrice;

    @BindView(R.id.expired_year_price)
    TextView yearPrice;

    @BindView(R.id.expires_month_progressbar)
    ProgressBar monthProgressbar;

    @BindView(R.id.expires_year_progressbar)
    ProgressBar yearProgressbar;

    @BindView(R.id.expired_one_month_btn)
    ImageView monthBtn;

    @BindView(R.id.expired_month_container)
    RelativeLayout monthContainer;

    @BindView(R.id.expired_one_year_btn)
    ImageView yearBtn;

    @BindView(R.id.expired_year_container)
    RelativeLayout yearContainer;

    @BindView(R.id.progress)
    ProgressView progress;

    /**
     * Product chosen by the last purchaseItem call. It is null until then, and the login and the
     * add-product retry read it after the purchase.
     */
    private String currentProductID;

    /**
     * Login started after a successful purchase, kept so onDestroy can cancel it while it is still
     * running.
     */
    private Subscription loginSubscription;

    private IapManager iapManager;

    /**
     * Credentials from the launching intent, passed to IapLoginManager once the purchase
     * completes; both stay null if the intent had no extras.
     */
    private String username;

    private String password;

    /**
     * Receives the outcome of IapManager.buyItem. On success it logs in with the purchased product
     * and the intent's credentials. On failure it only shows an error dialog, and the screen stays
     * open for another try.
     */
    private IapManager.PurchaseCallback purchaseCallback = new IapManager.PurchaseCallback()
    {
        @Override
        public void onPurchaseCompleted()
        {
            Timber.d("purchase successful");
            Observable<LoginResult> login = IapLoginManager.getInstance().login(currentProductID, username, password);
            loginSubscription = subscribe(login);
        }

        @Override
        public void onPurchaseFailed()
        {
            new ErrorDialog(ExpiredProductActivity.this, getString(R.string.iap_google_purchase_failed)).show();
        }
    };

    /**
     * Builds the launch intent. A null product is stored as an empty product id, so getProductName
     * in onCreate falls to its default case and the subtitle names expired_product_name_none.
     */
    public static Intent getIntent(Context context, LastProduct product, String username, String password)
    {
        Intent intent = new Intent(context, ExpiredProductActivity.class);
        if(product == null) {
            intent.putExtra(PRODUCT_ID, "");
        } else {
            intent.putExtra(PRODUCT_ID, product.productId);
        }
        intent.putExtra(USERNAME, username);
        intent.putExtra(PASSWORD, password);
        return intent;
    }

    @Override
    protected void onDestroy()
    {
        // Cancels a pending login so its callbacks cannot start activities from a destroyed
        // screen. iapManager is set in onCreate, which runs before this.
        if(loginSubscription != null && !loginSubscription.isUnsubscribed()) {
            loginSubscription.unsubscribe();
        }
        iapManager.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_expired_trial);
        ButterKnife.bind(this);

        TextView title = findViewById(R.id.login_title);
        title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/franziskapro-bookitalic.otf"));

        Intent intent = getIntent();
        // Without extras the subtitle keeps its layout text, and username and password stay null.
        if (intent != null && intent.getExtras() != null) {
            String productId = intent.getStringExtra(PRODUCT_ID);
            username = intent.getStringExtra(USERNAME);
            password = intent.getStringExtra(PASSWORD);
            // For example, an id of DOCULEXEVES-NG puts the monthly product name from
            // getProductName into the subtitle.
            loginSubtitle.setText(getString(R.string.expired_subtitle, getProductName(productId)));
        }

        iapManager = IapManager.getInstance();
        // Prices arrive asynchronously; until onInventoryLoaded runs, the progress bars occupy the
        // price slots.
        iapManager.onCreate(this, new IapManager.InventoryCallback()
        {
            @Override
            public void onInventoryLoaded(String month, String year)
            {
                // Enables both buttons and their containers, then swaps each progress bar for the
                // price string that IapManager supplied.
                monthBtn.setClickable(true);
                monthContainer.setClickable(true);
                yearBtn.setClickable(true);
                yearContainer.setClickable(true);

                monthProgressbar.setVisibility(View.GONE);
                yearProgressbar.setVisibility(View.GONE);

                monthPrice.setVisibility(View.VISIBLE);
                monthPrice.setText(month);

                yearPrice.setVisibility(View.VISIBLE);
                yearPrice.setText(year);
            }

            @Override
            public void onFail()
            {
                new ErrorDialog(ExpiredProductActivity.this, getString(R.string.iap_failed_to_setup)).show();
            }
        });

        // If IapLoginManager already holds a results observable, this screen subscribes to it with
        // the same routing as subscribe. Success opens MainActivity. An AddProductException also
        // opens MainActivity, after queuing a retry job, and other errors go back to
        // LoginActivity. Every path calls invalidate first.
        if (IapLoginManager.getInstance().getResults() != null) {
            IapLoginManager.getInstance().getResults().subscribe(new Subscriber<LoginResult>()
            {
                @Override
                public void onCompleted()
                {
                    IapLoginManager.getInstance().invalidate();
                    this.unsubscribe();
                }

                @Override
                public void onError(Throwable e)
                {
                    IapLoginManager.getInstance().invalidate();
                    if (e instanceof IapLoginManager.AddProductException) {
                        Timber.e(e, "Failed to add product");
                        // The retry takes its credentials from PrefManager, not from the intent.
                        startAddProductRetry(PrefManager.getInstance().getUsername(), PrefManager.getInstance().getPassword(), currentProductID);
                        startActivity(MainActivity.getIntent(ExpiredProductActivity.this));
                        finish();
                    } else if (e instanceof IapLoginManager.LoginException) {
                        Timber.e(e, "Failed login");
                        startActivity(LoginActivity.getIntent(ExpiredProductActivity.this, true));
                        finish();
                    } else {
                        Timber.e("Not known error");
                        startActivity(LoginActivity.getIntent(ExpiredProductActivity.this, true));
                        finish();
                    }
                }

                @Override
                public void onNext(LoginResult loginResult)
                {
                    IapLoginManager.getInstance().invalidate();
                    Timber.d("starting main");
                    startActivity(MainActivity.getIntent(ExpiredProductActivity.this));
                    finish();
                }
            });
        }
    }

    /**
     * Checks the user's address with the current token before buying the monthly item. On the
     * valid path the loading screen stays up until the consume step in purchaseItem finishes.
     */
    @OnClick({R.id.expired_month_container, R.id.expired_one_month_btn})
    void onMonthlySelected()
    {
        showLoadingScreen();
        ApiService.getInstance().getUserAddress(ApiService.getInstance().getCurrentToken(), new ResponseCallback<UserAddress>()
        {
            @Override
            public void onCompleted(UserAddress response)
            {
                // An address that fails isValid sends the user to RegisterSecondaryActivity with
                // that address, and no purchase is started.
                if (!response.isValid()) {
                    hideLoadingScreen();
                    startActivity(RegisterSecondaryActivity.getIntent(ExpiredProductActivity.this, null, response));
                } else {
                    // getProductName maps this id to the monthly product name.
                    purchaseItem("DOCULEXIAPH-NG");
                }
            }

            @Override
            public void onException(Throwable throwable)
            {
                // An exception and a failed call are handled alike: hide the loading screen and
                // show the address error.
                Timber.w(throwable, "Failed to get user address");
                hideLoadingScreen();
                new ErrorDialog(ExpiredProductActivity.this, getString(R.string.general_address_error)).show();
            }

            @Override
            public void onFail(UserAddress callResult)
            {
                Timber.w("Failed to get user address");
                hideLoadingScreen();
                new ErrorDialog(ExpiredProductActivity.this, getString(R.string.general_address_error)).show();
            }
        });
    }

    /**
     * This is the yearly counterpart of onMonthlySelected, with the same address check.
     */
    @OnClick({R.id.expired_year_container, R.id.expired_one_year_btn})
    void onYearlySelected()
    {
        showLoadingScreen();
        ApiService.getInstance().getUserAddress(ApiService.getInstance().getCurrentToken(), new ResponseCallback<UserAddress>()
        {
            @Override
            public void onCompleted(UserAddress response)
            {
                if (!response.isValid()) {
                    hideLoadingScreen();
                    startActivity(RegisterSecondaryActivity.getIntent(ExpiredProductActivity.this, null, response));
                } else {
                    // getProductName maps this id to the yearly product name.
                    purchaseItem("DOCULEXIAPE-NG");
                }
            }

            @Override
            public void onException(Throwable throwable)
            {
                Timber.w(throwable, "Failed to get user address");
                hideLoadingScreen();
                new ErrorDialog(ExpiredProductActivity.this, getString(R.string.general_address_error)).show();
            }

            @Override
            public void onFail(UserAddress callResult)
            {
                Timber.w("Failed to get user address");
                hideLoadingScreen();
                new ErrorDialog(ExpiredProductActivity.this, getString(R.string.general_address_error)).show();
            }
        });
    }

    /**
     * Shown before the address request. Each path that ends the request hides it again, including
     * both consume callbacks in purchaseItem.
     */
    private void showLoadingScreen()
    {
        progress.setVisibility(View.VISIBLE);
        progress.start();
    }

    private void hideLoadingScreen()
    {
        progress.stop();
        progress.setVisibility(View.GONE);
    }

    /**
     * Stores the product id first, because purchaseCallback and the add-product retry read
     * currentProductID later. Pending items are consumed before buyItem is called; if consuming
     * fails, no purchase starts and an error dialog is shown. For example, onMonthlySelected
     * passes DOCULEXIAPH-NG, which stays in currentProductID until the next call.
     */
    private void purchaseItem(String productID)
    {
        currentProductID = productID;
        iapManager.consumeItemsAsync(new IapManager.ConsumeCallback()
        {
            @Override
            public void onConsumeCompleted()
            {
                // The loading screen is hidden before the purchase flow is launched.
                hideLoadingScreen();
                iapManager.buyItem(ExpiredProductActivity.this, purchaseCallback, currentProductID);
            }

            @Override
            public void onConsumeFailed()
            {
                hideLoadingScreen();
                new ErrorDialog(ExpiredProductActivity.this, getString(R.string.iap_google_consume_failed)).show();
            }
        });
    }


    /**
     * Maps product ids to display names. Two ids each lead to the yearly and the monthly name. Any
     * other id, including the empty id written by getIntent for a null product, gives the none
     * name.
     */
    public String getProductName(String productId)
    {
        switch (productId) {
            case "DOCULEXHAVI-NG":
            case "DOCULEXIAPE-NG":
                return getString(R.string.expired_product_name_yearly);
            case "DOCULEXEVES-NG":
            case "DOCULEXIAPH-NG":
                return getString(R.string.expired_product_name_monthly);
            case "DOCULEXPROBA-NG":
                return getString(R.string.expired_product_name_trial);
            default:
                return getString(R.string.expired_product_name_none);
        }
    }

    /**
     * Routes the login result. onNext opens MainActivity and closes this screen. For
     * AddProductException, onError queues an AddProductJob and still opens MainActivity. For
     * LoginException or any other error, it sends the user to LoginActivity with the error flag
     * set. Each callback invalidates IapLoginManager's results first.
     */
    private Subscription subscribe(Observable<LoginResult> results)
    {
        return results.subscribe(new Subscriber<LoginResult>()
        {
            @Override
            public void onCompleted()
            {
                IapLoginManager.getInstance().invalidate();
                this.unsubscribe();
            }

            @Override
            public void onError(Throwable e)
            {
                IapLoginManager.getInstance().invalidate();
                if (e instanceof IapLoginManager.AddProductException) {
                    Timber.e(e, "Failed to add product");
                    startAddProductRetry(PrefManager.getInstance().getUsername(), PrefManager.getInstance().getPassword(), currentProductID);
                    startActivity(MainActivity.getIntent(ExpiredProductActivity.this));
                    finish();
                } else if (e instanceof IapLoginManager.LoginException) {
                    Timber.e(e, "Failed login");
                    startActivity(LoginActivity.getIntent(ExpiredProductActivity.this, true));
                    finish();
                } else {
                    Timber.e("Not known error");
                    startActivity(LoginActivity.getIntent(ExpiredProductActivity.this, true));
                    finish();
                }
            }

            @Override
            public void onNext(LoginResult loginResult)
            {
                IapLoginManager.getInstance().invalidate();
                Timber.d("starting main");
                startActivity(MainActivity.getIntent(ExpiredProductActivity.this));
                finish();
            }
        });
    }

    /**
     * Queues an AddProductJob on the app's job manager in the background. The token passed to it
     * is the one current when the job is created.
     */
    private void startAddProductRetry(String userName, String password, String productId)
    {
        App.getJobManager()
           .addJobInBackground(new AddProductJob(userName, password, productId, ApiService.getInstance()
                                                                                          .getCurrentToken()));
    }
}
