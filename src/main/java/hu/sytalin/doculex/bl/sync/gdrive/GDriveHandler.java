/*
 * Connects the app's cloud storage handler contract to Google Drive. Sign-in, result forwarding
 * and logout are delegated to a GoogleSignInHandler built from the constructor's activity. sync
 * builds an authorized Drive client and hands the actual file and database work to a new
 * GDriveSyncService. The last sync value is kept in preferences under a Drive-specific key. A user
 * must have signed in before sync is called.
 */
package hu.sytalin.doculex.bl.sync.gdrive;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alvetor.basestarter.BaseApp;
import com.alvetor.basestarter.bl.PrefManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import hu.sytalin.doculex.R;
import hu.sytalin.doculex.bl.sync.CloudStorageHandler;
import hu.sytalin.doculex.bl.sync.SyncException;

import java.util.Collections;

public class GDriveHandler extends CloudStorageHandler {
    /**
     * Preference key used by both setLastSyncDate and getLastSyncDate, so both methods read and
     * write the same stored value.
     */
    private static final String LAST_SYNC_DATE = "GDRIVE_LAST_SYNC_DATE";
    private final GoogleSignInHandler googleSignInHandler;

    public GDriveHandler(FragmentActivity activity) {
        this.googleSignInHandler = new GoogleSignInHandler(activity);
    }

    @Override
    public void connectAndLogin(Activity activity) {
        googleSignInHandler.connectAndLogin();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        googleSignInHandler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void logout() {
        googleSignInHandler.logout();
    }

    @Override
    public void setAccountName(TextView textView) {
        // The name comes from the sign-in handler's cache, which is loaded from preferences and
        // updated on each sign-in. It is null after a logout or a failed sign-in, which gives the
        // generic signed-in text instead.
        if (googleSignInHandler.getAccountName() != null) {
            textView.setText(BaseApp.getContext().getString(R.string.cloudsettings_signed_in_as_text, googleSignInHandler.getAccountName()));
        } else {
            textView.setText(R.string.cloudsettings_signed_in_text);
        }

        textView.setVisibility(View.VISIBLE);
    }

    /**
     * This method initializes synchronization with Google Drive.
     *
     * @param subDirectory folder under the app's files directory, and on Drive, to sync
     */
    @Override
    public void sync(String subDirectory) throws SyncException {
        // The credential uses the same DRIVE_FILE scope that sign-in requests. It needs a
        // previously signed-in account, because getLastSignedInAccount returns null when there is
        // none.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(googleSignInHandler.getContext(), Collections.singleton(DriveScopes.DRIVE_FILE));
        credential.setSelectedAccount(GoogleSignIn.getLastSignedInAccount(googleSignInHandler.getContext()).getAccount());
        // doculex.drive.url points the client at another Drive server; unset, Google's hosts are used.
        Drive googleDrive = new Drive.Builder(new NetHttpTransport(), new GsonFactory(), credential)
                .setRootUrl(System.getProperty("doculex.drive.url", Drive.DEFAULT_ROOT_URL)).setApplicationName("Doculex").build();

        // A fresh service is made on each call, so its upload and download lists start empty. Any
        // SyncException it throws passes straight to the caller.
        new GDriveSyncService(googleDrive).sync(subDirectory);
    }

    @Override
    public void setLastSyncDate() {
        // Writes under LAST_SYNC_DATE, the same key getLastSyncDate reads.
        PrefManager.getInstance().setLastSync(LAST_SYNC_DATE);
    }

    @Override
    public long getLastSyncDate() {
        return PrefManager.getInstance().getLastSync(LAST_SYNC_DATE);
    }
}
