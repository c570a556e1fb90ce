/*
 * Runs one cloud sync through SafeAsyncTask using the handler fixed at construction.
 * doWorkInBackground passes the folder given to execute to the handler's sync. onException logs
 * and posts a sticky SyncFailedEvent. onFinished stores the sync date, calls updateAll on
 * Document, File and Reference, then posts SyncCompletedEvent.
 */
package hu.sytalin.doculex.bl.sync;

import com.alvetor.basestarter.async.SafeAsyncTask;

import hu.sytalin.doculex.bo.Document;
import hu.sytalin.doculex.bo.File;
import hu.sytalin.doculex.bo.Reference;
import hu.sytalin.doculex.bo.event.SyncCompletedEvent;
import hu.sytalin.doculex.bo.event.SyncFailedEvent;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Task for synchronization through the given cloud storage handler.
 */
public class SyncTask extends SafeAsyncTask<String, Void, Void> {

    private final CloudStorageHandler cloudStorageHandler;

    public SyncTask(CloudStorageHandler cloudStorageHandler) {
        this.cloudStorageHandler = cloudStorageHandler;
    }

    @Override
    protected Void doWorkInBackground(String... strings) throws Exception {
        Timber.d("Sync started");
        // Uses only the first argument, so execute must be given at least one string.
        cloudStorageHandler.sync(strings[0]);
        return null;
    }

    @Override
    protected void onException(Exception e) {
        Timber.e(e, "Sync failed with exception");
        // Sticky, so subscribers registered later still receive it; SyncHandler.sync removes it
        // before starting the next run.
        EventBus.getDefault().postSticky(new SyncFailedEvent());
    }

    @Override
    protected void onFinished() {
        Timber.d("Sync finished");
        cloudStorageHandler.setLastSyncDate();
        Document.updateAll();
        File.updateAll();
        Reference.updateAll();
        // Posted after the sync date and all three updateAll calls.
        EventBus.getDefault().post(new SyncCompletedEvent());
    }
}
