package hu.sytalin.doculex.bl.sync.gdrive;

import java.io.File;

/**
 * Metadata of the uploaded file.
 */
public class UploadFile {
    /**
     * On the cloud the id of the directory.
     */
    public String folder;

    /**
     * The file which must be uploaded in order to sync.
     */
    public final File file;

    /**
     * Constructor.
     *
     * @param folder cloud parent directory id
     * @param file   the investigated file
     */
    public UploadFile(String folder, File file) {
        // folder may be null here; resolveNullParentDirectories fills it in before any upload,
        // which is why it is not final.
        this.folder = folder;
        this.file = file;
    }
}
