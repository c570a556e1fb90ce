/*
 * Lets the user choose Dropbox or Google Drive as the sync service held by the SyncHandler
 * singleton. The choice is shown through the selected state of two buttons and an account-name
 * text. setCurrentCloudStorage redraws this from SyncHandler's service id when the view is created
 * and whenever EventBus delivers a cloud login success or failure, which is received only between
 * onStart and onStop. Tapping the selected service logs it out. Tapping the other logs out and
 * starts initialising the chosen one, whose outcome comes back as one of those events.
 */
package hu.sytalin.doculex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alvetor.basestarter.ui.fragment.BaseFragment;

import hu.sytalin.doculex.R;
import hu.sytalin.doculex.bl.AnalyticsHandler;
import hu.sytalin.doculex.bl.sync.SyncHandler;
import hu.sytalin.doculex.bo.event.CloudLogInCompletedEvent;
import hu.sytalin.doculex.bo.event.CloudLogInFailedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CloudSettingsFragment extends BaseFragment
{
    private static final String IS_DROPBOX_SELECTED = "IS_DROPBOX_SELECTED";

    @BindView(R.id.settings_cloud_dropbox)
    ImageView dropboxBtn;
    @BindView(R.id.settings_cloud_gdrive)
    ImageView gDriveBtn;
    @BindView(R.id.cloud_settings_gdrive_user)
    TextView gDriveUserTv;
    @BindView(R.id.cloud_settings_dropbox_user)
    TextView dropboxUserTv;

    /**
     * Set to true when a Dropbox login is started, and carried across recreation by
     * onSaveInstanceState. While true, onResume forwards to SyncHandler.onResume.
     */
    private boolean isDropboxSelected = false;

    private Unbinder unbinder;

    @Override public void onStart()
    {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override public void onStop()
    {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override public void onResume()
    {
        super.onResume();
        if (isDropboxSelected) {
            SyncHandler.getInstance().onResume();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_cloud_settings, container, false);
        unbinder = ButterKnife.bind(this, v);
        if (savedInstanceState != null) {
            isDropboxSelected = savedInstanceState.getBoolean(IS_DROPBOX_SELECTED, false);
        }
        setCurrentCloudStorage();
        return v;
    }

    private void setCurrentCloudStorage() {
        // For Dropbox or Google Drive, SyncHandler writes the account name into that service's
        // TextView. setXVisibility(true) only marks the button selected and does not itself make
        // the name visible.
        if (SyncHandler.getInstance().getServiceId() == SyncHandler.DROPBOX) {
            onDropboxSelected(true);
            SyncHandler.getInstance().setAccountName(dropboxUserTv);
        } else if (SyncHandler.getInstance().getServiceId() != SyncHandler.GDRIVE) {
            // Any other id clears both selections.
            setGDriveVisibility(false);
            setDropboxVisibility(false);
        } else {
            onGDriveSelected(true);
            SyncHandler.getInstance().setAccountName(gDriveUserTv);
        }
    }

    @Subscribe public void onCloudLoginCompleted(CloudLogInCompletedEvent event)
    {
        AnalyticsHandler.getInstance().sendCloudLoginSuccessful(event.cloudService);
        // The new service is stored before redrawing so that setCurrentCloudStorage reads the
        // updated id.
        SyncHandler.getInstance().setService(event.cloudService);
        setCurrentCloudStorage();
    }

    @Subscribe public void onCloudLoginFailed(CloudLogInFailedEvent event)
    {
        AnalyticsHandler.getInstance().sendCloudLoginFailed();
        // A failed cloud login falls back to local storage and reinitializes it.
        SyncHandler.getInstance().setService(SyncHandler.NONE);
        SyncHandler.getInstance().initService(parentActivity);
        setCurrentCloudStorage();
    }

    @OnClick(R.id.settings_cloud_gdrive_container)
    void onGDriveContainerSelected()
    {
        // The button's selected state is what tells this handler whether Google Drive is the
        // current service.
        if (gDriveBtn.isSelected()) {
            SyncHandler.getInstance().logout(SyncHandler.GDRIVE);
            setGDriveVisibility(false);
        } else {
            // Every service is logged out before Google Drive is initialised. Unlike the Dropbox
            // branch, this does not set isDropboxSelected.
            SyncHandler.getInstance().logout();
            SyncHandler.getInstance().initService(SyncHandler.GDRIVE, parentActivity);
        }
    }

    @OnClick(R.id.settings_cloud_dropbox_container)
    void onDropboxContainerSelected()
    {
        if (dropboxBtn.isSelected()) {
            SyncHandler.getInstance().logout(SyncHandler.DROPBOX);
            setDropboxVisibility(false);
        } else {
            isDropboxSelected = true;
            SyncHandler.getInstance().logout();
            SyncHandler.getInstance().initService(SyncHandler.DROPBOX, parentActivity);
        }
    }

    private void onDropboxSelected(boolean show) {
        if (show) {
            setGDriveVisibility(false);
            setDropboxVisibility(true);
        } else {
            setDropboxVisibility(false);
        }
    }

    private void onGDriveSelected(boolean show) {
        if (show) {
            setGDriveVisibility(true);
            setDropboxVisibility(false);
        } else {
            setGDriveVisibility(false);
        }
    }

    /**
     * Only deselecting hides the account-name text; selecting leaves its visibility as it is.
     */
    private void setGDriveVisibility(boolean isVisible) {
        if (isVisible) {
            gDriveBtn.setSelected(true);
        } else {
            gDriveBtn.setSelected(false);
            gDriveUserTv.setVisibility(View.GONE);
        }
    }

    private void setDropboxVisibility(boolean isVisible) {
        if (isVisible) {
            dropboxBtn.setSelected(true);
        } else {
            dropboxBtn.setSelected(false);
            dropboxUserTv.setVisibility(View.GONE);
        }
    }

    @Override public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_DROPBOX_SELECTED, isDropboxSelected);
    }

    @Override public void onDestroyView()
    {
        super.onDestroyView();
        // Releases the views bound in onCreateView; the generated unbind throws if called twice.
        unbinder.unbind();
    }
}
