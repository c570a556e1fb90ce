/*
 * Abstract contract for one cloud storage backend: connect and log in from an Activity, log out,
 * sync a subdirectory, store and report the last sync time, and show the account name.
 * onActivityResult and onResume have defaults, so subclasses override them only when needed.
 */
package hu.sytalin.doculex.bl.sync;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

public abstract class CloudStorageHandler {

    protected String accountName;

    public abstract void connectAndLogin(Activity activity);

    public abstract void logout();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Empty implementation
    }

    public abstract void setLastSyncDate();

    public abstract long getLastSyncDate();

    public boolean onResume() {
        return true;
    }

    public abstract void sync(String subDirectory) throws SyncException;

    public abstract void setAccountName(TextView textView);
}
