/*
 * Builds the settings screen shown inside MainActivity. It reads stored preferences (Wi-Fi-only
 * sync, document format, username) and sync state into bound views, and writes changes back when
 * the user toggles them. A cloud sync started here keeps the sync button disabled until a
 * completion or failure event arrives on the event bus; the fragment joins the bus in onCreateView
 * and leaves it in onDestroyView. Buying a subscription runs address check, then consuming
 * outstanding purchases, then buying, then an in-app login, with the chosen product id carried in
 * the currentProductID field. The resulting login subscription is cancelled in onStop.
 */
package hu.sytalin.doculex.ui.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alvetor.basestarter.bl.PrefManager;
import com.alvetor.basestarter.bo.FragmentContent;
import com.alvetor.basestarter.ui.fragment.BaseFragment;

import hu.sytalin.doculex.App;
import hu.sytalin.doculex.R;
import hu.sytalin.doculex.bl.AddProductJob;
import hu.sytalin.doculex.bl.AnalyticsHandler;
import hu.sytalin.doculex.bl.ApiService;
import hu.sytalin.doculex.bl.IapLoginManager;
import hu.sytalin.doculex.bl.IapManager;
import hu.sytalin.doculex.bl.ResponseCallback;
import hu.sytalin.doculex.bl.sync.SyncHandler;
import hu.sytalin.doculex.bo.LoginResult;
import hu.sytalin.doculex.bo.event.SyncCompletedEvent;
import hu.sytalin.doculex.bo.event.SyncFailedEvent;
import hu.sytalin.doculex.bo.response.mobilebundle.Product;
import hu.sytalin.doculex.bo.response.mobilebundle.UserAddress;
import hu.sytalin.doculex.ui.LoginActivity;
import hu.sytalin.doculex.ui.MainActivity;
import hu.sytalin.doculex.ui.RegisterSecondaryActivity;
import hu.sytalin.doculex.ui.view.ErrorDialog;
import hu.sytalin.doculex.utils.Utils;
import hu.sytalin.doculex.utils.WifiStatusHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import timber.log.Timber;

/**
 * Views are bound by ButterKnife in onCreateView and released in onDestroyView, so the view fields
 * are only usable between those two calls.
 */
public class SettingFragment extends BaseFragment {

    @BindView(R.id.settings_wifi_sw)
    SwitchCompat wifiSwitch;

    @BindView(R.id.settings_rtf_btn)
    ToggleButton rtfBtn;

    @BindView(R.id.settings_doc_btn)
    ToggleButton docBtn;

    @BindView(R.id.settings_about_lbl)
    TextView aboutLbl;

    @BindView(R.id.settings_username)
    TextView username;

    @BindView(R.id.settings_last_sync_date)
    TextView lastSyncDate;

    @BindView(R.id.settings_last_sync_container)
    RelativeLayout syncDateContainer;

    @BindView(R.id.settings_sync_date_divider)
    View syncDateDivider;

    @BindView(R.id.settings_cloud_current_lbl)
    TextView currentCloudStorage;

    @BindView(R.id.settings_trial_lbl)
    TextView trialLbl;

    @BindView(R.id.settings_sync_btn)
    Button syncBtn;

    @BindView(R.id.settings_month_container)
    RelativeLayout monthContainer;

    @BindView(R.id.settings_year_container)
    RelativeLayout yearContainer;

    /**
     * Returned by ButterKnife.bind and used in onDestroyView to release the view bindings.
     */
    private Unbinder unbinder;
    /**
     * Taken once when the fragment is constructed; sync() starts syncing through this field, while
     * the other methods call getInstance() directly.
     */
    private SyncHandler syncHandler = SyncHandler.getInstance();
    /**
     * Set by the purchase callback when the post-purchase login starts; onStop unsubscribes it if
     * it is still active.
     */
    private Subscription loginSubscription;
    /**
     * Written by purchaseItem and read later by the consume callback, the login call and the
     * add-product retry, so a later purchase overwrites the id those steps use.
     */
    private String currentProductID;

    @Override
    public void onStart() {
        super.onStart();
        Timber.d("Settings onStart");
        // Refreshed on every start rather than only when the view is created, so a cloud service
        // chosen while this screen was stopped shows up when it returns.
        setCurrentCloudStorageLabel();
    }

    @Override
    public void onStop() {
        Timber.d("Settings onStop");
        // Cancels the pending login result so its callbacks stop reaching this fragment's views
        // after the screen stops.
        if(loginSubscription != null && !loginSubscription.isUnsubscribed()){
            loginSubscription.unsubscribe();
        }
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // The stored value is applied before the listener is attached, so the initial state
        // neither sends an analytics event nor rewrites the setting.
        wifiSwitch.setChecked(WifiStatusHelper.isWifiNeeded());

        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalyticsHandler.getInstance().sendWifiSwitchChanged(isChecked);
                // Each toggle reports the new value to analytics and then persists it.
                WifiStatusHelper.updateSettings(isChecked);
            }
        });

        try {
            // The label reads as name(code); versionName "1.2" with versionCode 34 gives
            // "1.2(34)".
            String version = parentActivity.getPackageManager().getPackageInfo(parentActivity.getPackageName(), 0).versionName
                    + "(" + parentActivity.getPackageManager().getPackageInfo(parentActivity.getPackageName(), 0).versionCode + ")";

            aboutLbl.setText(getString(R.string.settings_about, version));
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e, "Failed to set version");
        }

        // Any stored format other than "rtf" selects the docx button, which also writes "docx"
        // back to the preferences.
        if(PrefManager.getInstance().getDocumentFormat().equals("rtf")) {
            setRtfButton();
        }else{
            setDocButton();
        }

        setUserName();

        setLastSyncDate();
        setRemainingDaysText();

        // Must run after the views are bound, because it hides the offer containers or fills in
        // their prices.
        initIAPLayout(rootView);

        // Registered as an event receiver for as long as the view lives, so a sync that ends
        // while the screen is stopped still re-enables the sync button.
        EventBus.getDefault().register(this);

        return rootView;
    }

    private void initIAPLayout(View rootView) {
        // A user with any product besides the trial gets no offers; otherwise each offer shows the
        // price the activity currently holds.
        if(isSubscribed()){
            monthContainer.setVisibility(View.GONE);
            yearContainer.setVisibility(View.GONE);
        }else{
            // Both calls cast the host to MainActivity, so this fragment only works inside that
            // activity.
            setPrice(rootView,R.id.settings_month_price, R.id.settings_month_progressbar, ((MainActivity)parentActivity).getMonthlyPrice());
            setPrice(rootView,R.id.settings_year_price, R.id.settings_year_progressbar, ((MainActivity)parentActivity).getYearlyPrice());
        }
    }

    /**
     * A null price leaves the progress bar visible and the label unchanged.
     */
    private void setPrice(View rootView, int priceLabelId, int progressBarId, String price) {
        TextView priceLbl = rootView.findViewById(priceLabelId);
        if(price != null){
            rootView.findViewById(progressBarId).setVisibility(View.GONE);
            priceLbl.setVisibility(View.VISIBLE);
            priceLbl.setText(price);
        }
    }

    private void setRemainingDaysText() {
        Timber.d("Settings remaining days");
        // With no trial product the trial label keeps its layout text.
        Product trial = getTrialProduct();
        if(trial != null){
            // Remaining time is the trial's validTo minus now; an expired trial would give a
            // negative value, which is clamped to 0.
            float remainingDays = Utils.convertMilisecToDays(trial.getValidTo() - System.currentTimeMillis());
            if(remainingDays < 0){
                remainingDays = 0.0f;
            }

            // Singular or plural is chosen from the truncated whole number of days, so 1.7 days
            // picks the singular text, while the float itself is what gets formatted.
            if(Utils.isSingular((int)remainingDays)){
                trialLbl.setText(getString(R.string.settings_trial_label_singular, remainingDays));
            }else{
                trialLbl.setText(getString(R.string.settings_trial_label_plural, remainingDays));
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here matches the registration in onCreateView, so sync events stop before
        // the views are unbound on the next line.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is passed to the sync handler before the default handling runs.
        SyncHandler.getInstance().onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Scans the activity's product list and returns the first product with the trial id, or null
     * if there is none.
     */
    private Product getTrialProduct(){
        List<Product> doculexProductList = ((MainActivity) parentActivity).getDoculexProducts();
        for (Product p: doculexProductList) {
            if(p.id.equals("DOCULEXPROBA-NG")){
                return p;
            }
        }
        return null;
    }

    /**
     * Returns true as soon as any product has an id other than the trial id; an empty list or a
     * list holding only the trial gives false.
     */
    public boolean isSubscribed(){
        List<Product> doculexProductList = ((MainActivity) parentActivity).getDoculexProducts();
        for (Product p: doculexProductList) {
            if(!p.id.equals("DOCULEXPROBA-NG")){
                return true;
            }
        }
        return false;
    }


    private void setLastSyncDate(){
        // A value of 0 means no sync is recorded, so the date row and its divider are hidden.
        long lastSyncTime = SyncHandler.getInstance().getLastSyncDate();
        if(lastSyncTime != 0){
            // The date pattern comes from a string resource, so each translation can format it
            // differently.
            SimpleDateFormat sdf = new SimpleDateFormat(parentActivity.getString(R.string.settings_last_sync_date_format));
            lastSyncDate.setText(sdf.format(new Date(lastSyncTime)));
            syncDateContainer.setVisibility(View.VISIBLE);
            syncDateDivider.setVisibility(View.VISIBLE);
        }else{
            syncDateContainer.setVisibility(View.GONE);
            syncDateDivider.setVisibility(View.GONE);
        }
    }

    private void setUserName(){
        // Falls back to an empty name when no username is stored.
        username.setText(PrefManager.getInstance().getStringFromPreferences(PrefManager.USERNAME, ""));
    }

    @OnClick(R.id.settings_rtf_btn)
    void onRtfButtonPressed(){
        setRtfButton();
    }

    @OnClick(R.id.settings_doc_btn)
    void onDocButtonPressed(){
        setDocButton();
    }

    /**
     * Disabling the checked button and enabling the other keeps exactly one format selected, and
     * the choice is saved straight away.
     */
    private void setDocButton(){
        rtfBtn.setChecked(false);
        docBtn.setChecked(true);
        docBtn.setEnabled(false);
        rtfBtn.setEnabled(true);

        PrefManager.getInstance().setDocumentFormat("docx");
    }

    /**
     * Mirror of setDocButton with the roles swapped; it stores "rtf".
     */
    private void setRtfButton(){
        rtfBtn.setChecked(true);
        docBtn.setChecked(false);
        docBtn.setEnabled(true);
        rtfBtn.setEnabled(false);

        PrefManager.getInstance().setDocumentFormat("rtf");
    }

    private void setCurrentCloudStorageLabel(){
        // Google Drive and Dropbox show their label and the sync button; any other id clears the
        // label and hides the button.
        if(SyncHandler.getInstance().getServiceId() == SyncHandler.GDRIVE) {
            currentCloudStorage.setText(R.string.cloudsettings_googledrive);
            syncBtn.setVisibility(View.VISIBLE);
        }else if(SyncHandler.getInstance().getServiceId() == SyncHandler.DROPBOX) {
            currentCloudStorage.setText(R.string.cloudsettings_dropbox);
            syncBtn.setVisibility(View.VISIBLE);
        }else{
            syncBtn.setVisibility(View.GONE);
            currentCloudStorage.setText("");
        }
    }



    @OnClick(R.id.settings_cloud_settigs_btn)
    void showCloudSettings(){
        // Pushes the cloud settings screen onto the activity's fragment stack, titled with the
        // settings title.
        parentActivity.addFragmentContentToStack(new FragmentContent(CloudSettingsFragment.class.getName(), parentActivity.getString(R.string.settings_title)));
    }

    @OnClick(R.id.settings_sync_btn)
    void sync(){
        AnalyticsHandler.getInstance().sendSyncButtonPressed();
        // Having no connection at all and having a connection that isConnectionOK rejects show two
        // different error messages.
        if(WifiStatusHelper.hasInternetConnection(parentActivity)){
            if(WifiStatusHelper.isConnectionOK(parentActivity)){
                syncHandler.sync();
                // The button stays disabled until onSyncComplete or onSyncFailed enables it again.
                syncBtn.setEnabled(false);
            }else {
                new ErrorDialog(getContext(), getString(R.string.settings_no_wifi_connection_available)).show();
            }
        }else{
            new ErrorDialog(getContext(), getString(R.string.settings_no_network_connection_available)).show();
        }
    }

    @OnClick(R.id.settings_logout_btn)
    void logout(){
        // Clears the API token and the stored credentials before opening the login screen;
        // finishing the activity removes this screen from the back stack.
        ApiService.getInstance().deleteToken();
        PrefManager.getInstance().deleteUsernameAndPassword();
        Intent loginActivity = new Intent(parentActivity, LoginActivity.class);
        parentActivity.startActivity(loginActivity);
        parentActivity.finish();
    }

    @OnClick(R.id.settings_terms_lbl)
    void showTOS(){
        // Opens the terms page in whatever app handles ACTION_VIEW for web links.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.publisher.example/content/terms")));
    }

    @OnClick(R.id.settings_privacy_lbl)
    void showPrivacyPolicy(){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.publisher.example/download/privacy_policy.pdf")));
    }

    @OnClick(R.id.settings_feddback_lbl)
    void sendFeedback(){
        composeEmail();
    }

    @OnClick({R.id.settings_month_container, R.id.settings_month_price})
    void onMonthSelected(){
        //we just need to make sure that the user have an address and then just start the buy functionality
        ApiService.getInstance().getUserAddress(ApiService.getInstance().getCurrentToken(), new ResponseCallback<UserAddress>() {
            @Override
            public void onCompleted(UserAddress userAddress) {
                // The answer may come after the user left this screen, so the activity is used.
                // A purchase needs a valid address; otherwise secondary registration opens with
                // the current address instead of buying.
                if (!userAddress.isValid()) {
                    parentActivity.startActivity(RegisterSecondaryActivity.getIntent(parentActivity, null, userAddress));
                }else{
                    purchaseItem("DOCULEXIAPH-NG");
                }
            }

            @Override
            public void onFail(UserAddress response) {
                Timber.w("Failed to get user address");
                new ErrorDialog(parentActivity, parentActivity.getString(R.string.general_address_error)).show();
            }

            @Override
            public void onException(Throwable throwable) {
                Timber.w(throwable, "Failed to get user address");
                new ErrorDialog(parentActivity, parentActivity.getString(R.string.general_address_error)).show();
            }
        });
    }

    @OnClick({R.id.settings_year_container, R.id.settings_year_price})
    void onYearSelected(){
        // Same flow as onMonthSelected, but a valid address leads to buying the yearly product id.
        ApiService.getInstance().getUserAddress(ApiService.getInstance().getCurrentToken(), new ResponseCallback<UserAddress>() {
            @Override
            public void onCompleted(UserAddress userAddress) {
                if (!userAddress.isValid()) {
                    parentActivity.startActivity(RegisterSecondaryActivity.getIntent(parentActivity, null, userAddress));
                }else{
                    purchaseItem("DOCULEXIAPE-NG");
                }
            }

            @Override
            public void onFail(UserAddress response) {
                Timber.w("Failed to get user address");
                new ErrorDialog(parentActivity, parentActivity.getString(R.string.general_address_error)).show();
            }

            @Override
            public void onException(Throwable throwable) {
                Timber.w(throwable, "Failed to get user address");
                new ErrorDialog(parentActivity, parentActivity.getString(R.string.general_address_error)).show();
            }
        });
    }

    /**
     * Stores the product id, then consumes outstanding items asynchronously; buying starts only
     * after consuming succeeds, and purchaseCallback receives the outcome.
     */
    private void purchaseItem(String currentProductID) {
        this.currentProductID = currentProductID;
        IapManager.getInstance().consumeItemsAsync(new IapManager.ConsumeCallback() {
            @Override
            public void onConsumeCompleted() {
                // Reads the id from the field, not from the parameter, because this runs later
                // inside the callback.
                IapManager.getInstance().buyItem(parentActivity, purchaseCallback, SettingFragment.this.currentProductID);
            }

            @Override
            public void onConsumeFailed() {
                // If consuming fails, no purchase is started and only an error dialog is shown.
                new ErrorDialog(parentActivity, parentActivity.getString(R.string.iap_google_consume_failed)).show();
            }
        });
    }

    public void composeEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{parentActivity.getString(R.string.settings_feedback_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, parentActivity.getString(R.string.settings_feedback_email_subject));

        // Starting the intent only when an activity can handle it avoids ActivityNotFoundException
        // on devices with no email app.
        if (intent.resolveActivity(parentActivity.getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Delivered on the main thread, so the handler can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncComplete(SyncCompletedEvent event){
        syncBtn.setEnabled(true);
        // Only a successful sync refreshes the last-sync date.
        setLastSyncDate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncFailed(SyncFailedEvent event){
        // A failed sync only enables the button again; the date shown stays as it was.
        syncBtn.setEnabled(true);
    }

    /**
     * Runs after the store purchase finishes; success triggers an in-app login with the stored
     * credentials and the purchased product id.
     */
    private final IapManager.PurchaseCallback purchaseCallback = new IapManager.PurchaseCallback() {
        @Override
        public void onPurchaseCompleted() {
            Timber.d("purchase successful");
            Observable<LoginResult> observable = IapLoginManager.getInstance().login(currentProductID, PrefManager.getInstance().getUsername(), PrefManager.getInstance().getPassword());
            // Kept so that onStop can cancel the login if the screen stops before the result
            // arrives.
            loginSubscription = subscribe(observable);
            ((MainActivity)parentActivity).initDoculexProducts();

        }

        @Override
        public void onPurchaseFailed() {
            new ErrorDialog(parentActivity, getString(R.string.iap_google_purchase_failed)).show();
        }
    };

    /**
     * Each terminal path invalidates the in-app login manager, and success and every error path
     * hide both offer containers.
     */
    private Subscription subscribe(Observable<LoginResult> observable) {
        return observable
                .subscribe(new Subscriber<LoginResult>() {
            @Override
            public void onCompleted() {
                IapLoginManager.getInstance().invalidate();
                // The subscriber unsubscribes itself once the login stream completes.
                unsubscribe();
            }

            @Override
            public void onError(Throwable e) {
                IapLoginManager.getInstance().invalidate();
                // When adding the product fails, a background job is queued to retry it with the
                // stored credentials, the product id and the current token.
                if(e instanceof IapLoginManager.AddProductException){
                    Timber.e(e, "Failed to add product");
                    startAddProductRetry(PrefManager.getInstance().getUsername(), PrefManager.getInstance().getPassword(), currentProductID);
                    monthContainer.setVisibility(View.GONE);
                    yearContainer.setVisibility(View.GONE);
                }else if(e instanceof IapLoginManager.LoginException){
                    Timber.e(e, "Failed login");
                    monthContainer.setVisibility(View.GONE);
                    yearContainer.setVisibility(View.GONE);
                }else{
                    Timber.e("Not known error");
                    monthContainer.setVisibility(View.GONE);
                    yearContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNext(LoginResult loginResult) {
                IapLoginManager.getInstance().invalidate();
                // Uses the activity as context, because the result can arrive after this
                // fragment's own context is gone.
                Toast.makeText(parentActivity, R.string.iap_settings_successful_toast, Toast.LENGTH_SHORT).show();
                monthContainer.setVisibility(View.GONE);
                yearContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The retry is added to the app's job manager in the background, so it runs outside this
     * fragment's lifecycle.
     */
    private void startAddProductRetry(String username, String password, String currentProductID) {
        App.getJobManager().addJobInBackground(new AddProductJob(
                username,
                password,
                currentProductID,
                ApiService.getInstance().getCurrentToken()));
    }

}
