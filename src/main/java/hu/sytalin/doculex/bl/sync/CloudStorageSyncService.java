/*
 * Base for sync services: the constructor sets the sync root to the app's private files directory
 * and builds a filter for the files to be skipped there. Subclasses implement sync and
 * syncDatabase.
 */
package hu.sytalin.doculex.bl.sync;

import com.alvetor.basestarter.BaseApp;

import java.io.File;
import java.io.FilenameFilter;

public abstract class CloudStorageSyncService {

    protected String startDirectory;
    protected FilenameFilter filenameFilter;

    public CloudStorageSyncService() {
        startDirectory = BaseApp.getContext().getFilesDir().getAbsolutePath();

        filenameFilter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                // Rejects any name that merely contains one of these markers, so for example
                // "temp.db-journal" is excluded as well as "temp.db"; every other name is
                // accepted.
                return !(name.contains("documents.db-journal") // SQLite journal
                        || name.contains(DatabaseMerger.TEMP_DATABASE_NAME) // Partner db file
                        || name.contains("sync.lock") // Sync lock
                        || name.contains("gaClientId") // Google Analytics client id
                        || name.contains(".Fabric")); // Fabric data
            }
        };
    }

    public abstract void sync(String subDirectory) throws SyncException;

    protected abstract void syncDatabase() throws SyncException;
}
