/*
 * Fetches the signed-in Dropbox account on a background thread and hands it to a callback on the
 * main thread. A DbxException raised in doInBackground is kept in a field, and onPostExecute then
 * routes it to onError instead of onComplete.
 */
package hu.sytalin.doculex.bl.sync.dropbox;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.users.DbxUserUsersRequests;
import com.dropbox.core.v2.users.FullAccount;

import timber.log.Timber;

class GetCurrentAccountTask extends AsyncTask<Void, Void, FullAccount> {

    private final DbxUserUsersRequests usersClient;
    private final Callback callback;
    /**
     * Set on the background thread and read in onPostExecute; AsyncTask makes the value written in
     * doInBackground visible there.
     */
    private Exception exception;

    GetCurrentAccountTask(DbxUserUsersRequests usersClient, Callback callback) {
        this.usersClient = usersClient;
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(FullAccount result) {
        super.onPostExecute(result);
        if (exception != null) {
            callback.onError(exception);
        } else {
            callback.onComplete(result);
        }
    }

    @Override
    protected FullAccount doInBackground(Void... params) {
        try {
            return usersClient.getCurrentAccount();
        } catch (DbxException e) {
            exception = e;
            Timber.e(e);
            // The null result never reaches onComplete, because the stored exception sends
            // onPostExecute to onError.
            return null;
        }
    }

    public interface Callback {
        void onComplete(FullAccount result);

        void onError(Exception e);
    }

}
