package hu.sytalin.doculex.bl.sync.gdrive;

import com.google.api.services.drive.model.File;

/**
 * Metadata of the downloaded file.
 */
public class DownloadMetadata {
    /**
     * Directory of the file's path
     */
    public final String path;
    /**
     * The file which must be downloaded in order to sync.
     */
    public final File file;

    /**
     * Constructor.
     *
     * @param path path of the directory in where investigated files exist
     * @param file  the investigated file
     */
    public DownloadMetadata(String path, File file) {
        // path is relative to the sync start directory: "" at the root, otherwise it starts with
        // "/", for example "/A/B".
        this.path = path;
        this.file = file;
    }
}
