/*
 * Shows the stored documents in a RecyclerView and lets the user open settings, open search, or
 * add a new document with the camera. The list is read from Document when the view is built and
 * again on every start and resume. Bus events either reload the whole list or refresh one item in
 * the adapter. With no documents, the list, its label and the search button are hidden and the
 * separator drops to the bottom; isListHidden records that state so showList runs only when
 * needed. A camera capture returns an "Images" string list, which DocumentManager turns into a
 * document for MainActivity to process.
 */
package hu.sytalin.doculex.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alvetor.basestarter.bo.FragmentContent;
import com.alvetor.basestarter.ui.fragment.BaseFragment;
import com.greysonparrelli.permiso.Permiso;

import hu.sytalin.doculex.R;
import hu.sytalin.doculex.adapter.SwipeableDocumentAdapter;
import hu.sytalin.doculex.bl.AnalyticsHandler;
import hu.sytalin.doculex.bl.DocumentManager;
import hu.sytalin.doculex.bl.sync.SyncHandler;
import hu.sytalin.doculex.bo.Document;
import hu.sytalin.doculex.bo.event.CloudLogInFailedEvent;
import hu.sytalin.doculex.bo.event.DocProcessingCompletedEvent;
import hu.sytalin.doculex.bo.event.DocProcessingExceptionEvent;
import hu.sytalin.doculex.bo.event.DocUploadCompletedEvent;
import hu.sytalin.doculex.bo.event.DocumentDeletedEvent;
import hu.sytalin.doculex.bo.event.DocumentModifiedEvent;
import hu.sytalin.doculex.bo.event.SyncCompletedEvent;
import hu.sytalin.doculex.ui.MainActivity;
import hu.sytalin.doculex.ui.PhotoActivity;
import hu.sytalin.doculex.ui.view.SimpleDividerItemDecoration;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class MainFragment extends BaseFragment {

    private static final String TAG = MainFragment.class.getName();
    private Unbinder unbinder;
    /**
     * Created in onCreateView with the fragment's context, and used by the camera result callback
     * to build the new document.
     */
    private DocumentManager documentManager;
    private SwipeableDocumentAdapter docAdapter;
    @BindView(R.id.document_list)
    RecyclerView documentList;
    @BindView(R.id.main_separator)
    View separator;
    @BindView(R.id.main_doc_lbl)
    TextView docLbl;
    @BindView(R.id.main_search_btn)
    ImageView searchBtn;
    /**
     * Intent for PhotoActivity, built once the view exists and launched through cameraLauncher
     * after the camera permission is granted.
     */
    private Intent previewIntent;
    /**
     * True while hideList's layout is in place; it starts false.
     */
    private boolean isListHidden;
    /**
     * Registered in a field initializer because the Activity Result API requires registration
     * before the fragment is created; a later registration throws IllegalStateException.
     */
    private final ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Nothing to process when the camera returned no images
                    if (result.getData() == null) {
                        return;
                    }
                    ((MainActivity) parentActivity).startProcessing(
                            documentManager.createDocument(result.getData().getStringArrayListExtra("Images")));
                }
            });

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so bus handlers run only while the
        // fragment is started, and never after onDestroyView has nulled the bound views.
        EventBus.getDefault().register(this);
        // onStart loads the list with Document.getAll, then onResume follows and reloads it with
        // Document.updateAll, so each return to the foreground sets the adapter data twice.
        updateList(false);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateList(true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        documentManager = new DocumentManager(getContext());

        List<Document> documents = Document.getAll();
        // This is the same empty check as updateList. A non-empty list keeps the inflated layout
        // unless an earlier hideList on this instance set isListHidden.
        if (documents.size() == 0) {
            hideList();
        } else if (isListHidden) {
            showList();
        }
        previewIntent = new Intent(parentActivity, PhotoActivity.class);

        documentList.setLayoutManager(new LinearLayoutManager(parentActivity));
        // The adapter starts with the same list used for the empty check; updateList later swaps
        // in new data through setDataSet.
        docAdapter = new SwipeableDocumentAdapter(documents, parentActivity);
        documentList.setAdapter(docAdapter);
        documentList.addItemDecoration(new SimpleDividerItemDecoration(getResources()));
        return rootView;
    }

    private void updateList(boolean isFullUpdate) {
        // isFullUpdate picks Document.updateAll over Document.getAll. Either result goes through
        // the same empty check and replaces the adapter's whole data set, followed by
        // notifyDataSetChanged.
        List<Document> documents = isFullUpdate ? Document.updateAll() : Document.getAll();

        if (documents.size() == 0) {
            hideList();
        } else if (isListHidden) {
            showList();
        }

        docAdapter.setDataSet(documents);
        docAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.main_setting_btn)
    void showSettings() {
        parentActivity.addFragmentContentToStack(new FragmentContent(SettingFragment.class.getName(), "Beállítások"));
    }

    @OnClick(R.id.main_camera_btn)
    void addNewDocument() {
        // The analytics event is sent on every tap, before and regardless of the permission
        // outcome.
        AnalyticsHandler.getInstance().sendNewDocument();
        Permiso.getInstance().requestPermissions(new Permiso.IOnPermissionResult() {
            @Override
            public void onPermissionResult(Permiso.ResultSet resultSet) {
                // The camera opens only when CAMERA is granted; a denial does nothing further.
                if (resultSet.isPermissionGranted(Manifest.permission.CAMERA)) {
                    cameraLauncher.launch(previewIntent);
                }
            }

            @Override
            public void onRationaleRequested(Permiso.IOnRationaleProvided callback, String... permissions) {
                // When the system asks for a rationale, Permiso shows it in a dialog with the
                // title and text from resources, then continues the request through callback.
                Permiso.getInstance().showRationaleInDialog(parentActivity.getString(R.string.main_camera_permission_error_title),
                        parentActivity.getString(R.string.main_camera_permission_error_text), null, callback);
            }
        }, Manifest.permission.CAMERA);
    }

    @OnClick(R.id.main_search_btn)
    void search() {
        parentActivity.addFragmentContentToStack(new FragmentContent(SearchFragment.class.getName(), "Keresés"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncCompleted(SyncCompletedEvent event) {
        Timber.d("sync onCompleted");
        updateList(false);
    }

    /**
     * With no threadMode, EventBus delivers this on the posting thread. A failed cloud login
     * switches sync to SyncHandler.NONE and re-initialises the service with the host activity.
     */
    @Subscribe
    public void onCloudLoginFailed(CloudLogInFailedEvent event) {
        SyncHandler syncHandler = SyncHandler.getInstance();
        syncHandler.setService(SyncHandler.NONE);
        syncHandler.initService(parentActivity);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleted(DocumentDeletedEvent event) {
        updateList(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDocProcessCompleted(DocProcessingCompletedEvent event) {
        docAdapter.updateItem(event.document);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDocUploadCompleted(DocUploadCompletedEvent event) {
        docAdapter.updateItem(event.document);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDocProcessingFailed(DocProcessingExceptionEvent event) {
        docAdapter.updateItem(event.document);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModified(DocumentModifiedEvent event) {
        docAdapter.updateItem(event.document);
    }

    private void hideList(){
        documentList.setVisibility(View.GONE);
        // Hiding pins the separator to the parent's bottom; showList passes 0 to addRule for the
        // same verb to clear that rule again.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) separator.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        separator.setLayoutParams(params);
        docLbl.setVisibility(View.GONE);
        searchBtn.setVisibility(View.GONE);
        isListHidden = true;
    }

    private void showList(){
        documentList.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) separator.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        separator.setLayoutParams(params);
        docLbl.setVisibility(View.VISIBLE);
        searchBtn.setVisibility(View.VISIBLE);
        isListHidden = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
