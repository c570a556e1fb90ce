/*
 * Main screen host. onCreate starts the store price lookup and the product request, sets up sync,
 * pushes MainFragment and sends every unfinished document to DocUpDownLoadService again. The
 * activity is registered on the EventBus only between onStart and onStop. While it is stopped,
 * processing and login events reach no subscriber here; only the sticky SyncFailedEvent is
 * delivered later. Activity and permission results are forwarded to SyncHandler and Permiso.
 */
package hu.sytalin.doculex.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.alvetor.basestarter.bo.FragmentContent;
import com.alvetor.basestarter.ui.StackAbleFragmentActivity;
import com.greysonparrelli.permiso.Permiso;

import hu.sytalin.doculex.R;
import hu.sytalin.doculex.bl.ApiService;
import hu.sytalin.doculex.bl.IapManager;
import hu.sytalin.doculex.bl.ResponseCallback;
import hu.sytalin.doculex.bl.sync.SyncHandler;
import hu.sytalin.doculex.bo.Document;
import hu.sytalin.doculex.bo.event.DocProcessingExceptionEvent;
import hu.sytalin.doculex.bo.event.FailedLoginEvent;
import hu.sytalin.doculex.bo.event.SyncFailedEvent;
import hu.sytalin.doculex.bo.response.mobilebundle.Product;
import hu.sytalin.doculex.bo.response.mobilebundle.Products;
import hu.sytalin.doculex.services.DocUpDownLoadService;
import hu.sytalin.doculex.ui.fragment.MainFragment;
import hu.sytalin.doculex.ui.view.DocErrorDialog;
import hu.sytalin.doculex.ui.view.ErrorDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Hosts the document screens. It holds the user's products and the store prices for the
 * settings screen, and handles the processing, login and sync failures posted on the bus.
 */
public class MainActivity extends StackAbleFragmentActivity {

    /**
     * Empty until checkToken answers, so the settings screen sees no products before then. If the
     * call throws, the list keeps its previous value.
     */
    private List<Product> doculexProducts = new ArrayList<>();
    /**
     * Both prices stay null until the inventory callback delivers them, and they remain null if it
     * fails.
     */
    private String monthlyPrice;
    private String yearlyPrice;

    public static Intent getIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set here and again in onResume, so Permiso points at this activity when it comes back to
        // the front.
        Permiso.getInstance().setActivity(this);
        setFragmentContainerLayout(R.id.fragment_container);

        IapManager.getInstance().onCreate(this, new IapManager.InventoryCallback() {
            @Override
            public void onFail() {
                Timber.d("Inventory not loaded");
            }

            @Override
            public void onInventoryLoaded(String monthlyCost, String yearlyCost) {
                monthlyPrice = monthlyCost;
                yearlyPrice = yearlyCost;
            }
        });
        SyncHandler.getInstance().initService(this);
        initDoculexProducts();
        addFragmentContentToStack(new FragmentContent(MainFragment.class.getName(), getString(R.string.app_name)));

        // Documents whose processing was interrupted are taken up again.
        for (Document document : Document.getUnfinished()) {
            startProcessing(document.id);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration matches the unregister in onStop. Registering the same subscriber twice
        // without unregistering makes EventBus throw.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Permiso.getInstance().setActivity(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Matches the IapManager.onCreate call made in onCreate.
        IapManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SyncHandler.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Permiso.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void setScreenTitle(CharSequence title) {
        setTitle(title);
    }

    public List<Product> getDoculexProducts() {
        return doculexProducts;
    }

    /**
     * Asks the server for the user's products; the list stays empty when it refuses.
     */
    public void initDoculexProducts() {
        ApiService.getInstance().checkToken(new ResponseCallback<Products>() {
            @Override
            public void onCompleted(Products response) {
                // The server's list is taken as is, with no copy and no null check.
                doculexProducts = response.products;
            }

            @Override
            public void onFail(Products response) {
                doculexProducts = new ArrayList<>();
            }

            @Override
            public void onException(Throwable e) {
                Timber.e(e, "Failed to get products");
            }
        });
    }

    public String getMonthlyPrice() {
        return monthlyPrice;
    }

    public String getYearlyPrice() {
        return yearlyPrice;
    }

    /**
     * Hands the document to the upload and processing service. From API 26 a service started
     * while the app may be in the background must be a foreground service.
     */
    public void startProcessing(int docId) {
        Intent intent = new Intent(this, DocUpDownLoadService.class);
        intent.putExtra(DocUpDownLoadService.DOC_ID, docId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDocProcessingFailed(final DocProcessingExceptionEvent event) {
        // Done restarts the same document id. The service reloads the document; if it already has
        // a token and is not STATUS_READY, it skips the upload and goes straight back to polling.
        // If it has no token, it uploads again.
        new DocErrorDialog(this, new DocErrorDialog.IDoneCallback() {
            @Override
            public void onDonePressed() {
                startProcessing(event.document.id);
            }
        }).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFailedLogin(FailedLoginEvent event) {
        // finish removes this screen, so going back from the login screen does not return here.
        startActivity(LoginActivity.getIntent(this, true));
        finish();
    }

    /**
     * Sticky, so a sync that failed while this screen was away is reported once it is back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSyncFailed(SyncFailedEvent event) {
        // A sticky event stays on the bus and is delivered again at every register in onStart. The
        // flag on the event keeps the dialog to a single showing.
        if (!event.isDialogShown) {
            event.isDialogShown = true;
            new ErrorDialog(this, getString(R.string.sync_failed)).show();
        }
    }
}
