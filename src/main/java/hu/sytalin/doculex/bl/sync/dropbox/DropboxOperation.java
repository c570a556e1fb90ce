/*
 * Thin wrapper over the Dropbox files API that deletes, finds, downloads and overwrites single
 * entries through one shared client.
 */
package hu.sytalin.doculex.bl.sync.dropbox;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class DropboxOperation {
    private final DbxClientV2 client;

    public DropboxOperation(DbxClientV2 client) {
        this.client = client;
    }

    public void delete(String path) throws DbxException {
        client.files().delete(path);
    }

    /**
     * Searches only the entries returned by one listFolder call on path, matching names exactly
     * and case-sensitively. Returns null when nothing matches.
     */
    public Metadata findFile(String path, String fileName) throws DbxException {
        ListFolderResult result = client.files().listFolder(path);
        for (Metadata entry : result.getEntries()) {
            if (entry.getName().equals(fileName)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Addresses the entry by its lower-cased path; the caller must read and close the returned
     * downloader.
     */
    public DbxDownloader<FileMetadata> download(Metadata metaData) throws DbxException {
        return client.files().download(metaData.getPathLower());
    }

    /**
     * OVERWRITE replaces any file already at path. The input stream is closed even when the upload
     * throws.
     */
    public void upload(File file, String path) throws IOException, DbxException {
        try (FileInputStream fis = new FileInputStream(file)) {
            client.files().uploadBuilder(path)
                    .withMode(WriteMode.OVERWRITE)
                    .uploadAndFinish(fis);
        }
    }
}
