package hu.sytalin.doculex.bl.sync;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alvetor.basestarter.bl.PrefManager;

import hu.sytalin.doculex.bl.sync.dropbox.DropboxHandler;
import hu.sytalin.doculex.bl.sync.gdrive.GDriveHandler;
import hu.sytalin.doculex.bo.event.SyncFailedEvent;
import hu.sytalin.doculex.bo.event.SyncStartedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Sync handler
 * <p>
 * Depending on the user's cloud service preference sets the synchronization service to the
 * user-selected service, i.e. this class handles the construction of the different
 * synchronization mechanisms
 *
 * @see CloudStorageSyncService
 */
public class SyncHandler {

    private static final String TAG = SyncHandler.class.getCanonicalName();

    public static final int NONE = 0;
    public static final int GDRIVE = 1;
    public static final int DROPBOX = 2;

    private static final String APP_FOLDER = "";

    private CloudStorageHandler cloudStorageHandler;

    /**
     * Created eagerly, so the stored provider preference is read when this class is first loaded.
     */
    private static SyncHandler instance = new SyncHandler();

    private int currentCloudStorageID;

    private SyncHandler() {
        currentCloudStorageID = PrefManager.getInstance().getCloudStorage();
    }

    public static SyncHandler getInstance() {
        return instance;
    }

    public void initService(FragmentActivity context) {
        initService(currentCloudStorageID, context);
    }

    /**
     * GDRIVE and DROPBOX create and log in a handler. Any other id leaves the current handler as
     * it is.
     */
    public void initService(int cloudStorageID, FragmentActivity context) {
        if (cloudStorageID == GDRIVE) {
            cloudStorageHandler = new GDriveHandler(context);
            cloudStorageHandler.connectAndLogin(context);
        } else if (cloudStorageID == DROPBOX) {
            cloudStorageHandler = new DropboxHandler();
            cloudStorageHandler.connectAndLogin(context);
        }
    }

    /**
     * Sets the cloud service to use
     * <p>
     * Also sets this cloud service as a preference to the PrefManager to store it for later use.
     *
     * @param cloudStorageID <code>int</code> an identifier of the cloud service to use
     */
    public void setService(int cloudStorageID) {
        // Updates the id and the stored preference only.
        currentCloudStorageID = cloudStorageID;
        PrefManager.getInstance().setCloudStorage(cloudStorageID);
    }

    /**
     * Forwards the result code to the contained synchronization service handler.
     *
     * @param requestCode <code>int</code>
     * @param resultCode  <code>int</code>
     * @param data        <code>Intent</code>
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (cloudStorageHandler != null) {
            cloudStorageHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public int getServiceId() {
        return currentCloudStorageID;
    }

    public void logout() {
        if (currentCloudStorageID != NONE) {
            if (cloudStorageHandler != null)
                cloudStorageHandler.logout();
            currentCloudStorageID = NONE;
            PrefManager.getInstance().setCloudStorage(currentCloudStorageID);
            cloudStorageHandler = null;
        }
    }

    /**
     * Acts only when the id given is the current one, so logging out of a provider that is not
     * active does nothing.
     */
    public void logout(int cloudStorageID) {
        if (currentCloudStorageID == cloudStorageID && currentCloudStorageID != NONE) {
            if (cloudStorageHandler != null)
                cloudStorageHandler.logout();
            currentCloudStorageID = NONE;
            PrefManager.getInstance().setCloudStorage(currentCloudStorageID);
            cloudStorageHandler = null;
        }
    }

    /**
     * Requires a handler to have been created by initService.
     */
    public void setAccountName(TextView textView) {
        cloudStorageHandler.setAccountName(textView);
    }

    public long getLastSyncDate() {
        // Reports 0 when no provider is selected.
        return currentCloudStorageID == NONE ? 0 : cloudStorageHandler.getLastSyncDate();
    }

    /**
     * Forwards the resume to the contained handler. The Dropbox handler picks up its sign-in result
     * here; the service id is set only once that sign-in has completed.
     */
    public void onResume() {
        if (cloudStorageHandler != null) {
            cloudStorageHandler.onResume();
        }
    }

    public void sync() {

        if (currentCloudStorageID == NONE) {
            return;
        }

        // Removes any failure left over from an earlier run, so subscribers do not see it once the
        // new sync has started.
        EventBus.getDefault().removeStickyEvent(SyncFailedEvent.class);
        EventBus.getDefault().post(new SyncStartedEvent());
        // APP_FOLDER becomes the argument passed to CloudStorageHandler.sync.
        new SyncTask(cloudStorageHandler).execute(APP_FOLDER);
    }
}
