/*
 * Pairs a Dropbox entry with the folder path it was listed under, so a download can rebuild that
 * folder locally.
 */
package hu.sytalin.doculex.bl.sync.dropbox;

import com.dropbox.core.v2.files.Metadata;

public class DownloadMetadata {

    public final String path;
    public final Metadata file;


    public DownloadMetadata(String path, Metadata file) {
        this.path = path;
        this.file = file;
    }
}
