/*
 * Runs a two-way sync between the local tree under startDirectory and the Dropbox root. It first
 * merges the shared database: documents.db is downloaded to a temporary file, DatabaseMerger runs,
 * and the result is uploaded. Next it walks the local tree and queues files the cloud lacks into
 * uploadList, then uploads them. It then walks the cloud tree, queues entries missing locally into
 * downloadList, and downloads them. Files match by name only, so a file on both sides is never
 * transferred again. Names ending in jpg are pictures: flat in startDirectory locally and under
 * /documents in the cloud.
 */
package hu.sytalin.doculex.bl.sync.dropbox;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.alvetor.basestarter.BaseApp;

import hu.sytalin.doculex.bl.sync.CloudStorageSyncService;
import hu.sytalin.doculex.bl.sync.DatabaseMerger;
import hu.sytalin.doculex.bl.sync.SyncException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DropboxSyncService extends CloudStorageSyncService {
    private DbxClientV2 client;
    private DropboxOperation operation;
    /**
     * Filled by parseLocalDirectory and addFilesRecursively, then drained by uploadFiles.
     */
    private List<File> uploadList = new ArrayList<>();
    /**
     * Filled by parseCloudFiles and addCloudFilesRecursively, then drained by downloadFiles.
     */
    private List<DownloadMetadata> downloadList = new ArrayList<>();
    private Metadata database;

    DropboxSyncService(DbxClientV2 client, DropboxOperation operation) {
        this.client = client;
        this.operation = operation;
    }

    @Override
    public void sync(String subPath) throws SyncException {
        // An empty subPath syncs startDirectory itself; otherwise "docs" turns startDirectory into
        // startDirectory + "/docs" for the rest of this instance.
        if (subPath.length() > 0) {
            startDirectory += "/" + subPath;
        }
        File directory = new File(startDirectory);
        // mkdir creates only the last level and its result is ignored; a missing parent leaves the
        // directory absent.
        directory.mkdir();

        try {
            // Uploads finish before the cloud is listed. The cloud walk therefore sees the new
            // files and queues only entries missing locally.
            syncDatabase();

            parseLocalDirectory(directory);
            uploadFiles();
            parseCloudFiles("");
            downloadFiles();
        } catch (IOException | DbxException e) {
            throw new SyncException(e);
        }
    }

    @Override
    protected void syncDatabase() throws SyncException {
        try {
            database = getDatabase();
            // When the cloud root has no documents.db, no merge happens and the local database is
            // not uploaded.
            if (database != null) {
                downloadDatabase(database);
                new DatabaseMerger().merge();
                uploadDatabase();
            }
        } catch (IOException | DbxException e) {
            throw new SyncException(e);
        }
    }

    private void uploadDatabase() throws IOException, DbxException {
        // Written to the root path that getDatabase searches, replacing the previous copy.
        operation.upload(new File(BaseApp.getContext().getFilesDir(), "documents.db"), "/documents.db");
    }

    private Metadata getDatabase() throws DbxException {
        return operation.findFile("", "documents.db");
    }

    private void downloadDatabase(Metadata database) throws IOException, DbxException {
        DbxDownloader<FileMetadata> downloader = operation.download(database);

        // Saved in startDirectory under DatabaseMerger's temporary name.
        writeFile(downloader, DatabaseMerger.TEMP_DATABASE_NAME, "");
    }

    private void downloadFiles() throws IOException, DbxException {
        for (DownloadMetadata entry : downloadList) {
            DbxDownloader<FileMetadata> downloader = operation.download(entry.file);
            // Pictures land in startDirectory whatever their cloud folder, matching where
            // isPictureExistLocally looks. Other files recreate their cloud folder under
            // startDirectory.
            if (isPicture(downloader.getResult().getName())) {
                writeFile(downloader, downloader.getResult().getName(), "");
            } else {
                writeFile(downloader, downloader.getResult().getName(), entry.path);
            }
        }
    }

    /**
     * Creates missing folders, replaces any existing file and copies the download in 1024-byte
     * chunks until read returns -1.
     */
    public void writeFile(DbxDownloader<FileMetadata> downloader, String fileName, String path) throws IOException {

        File directory = new File(startDirectory + "/" + path);
        directory.mkdirs();
        File file = new File(directory, fileName);

        FileOutputStream stream = new FileOutputStream(file);

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = downloader.getInputStream().read(buffer)) != -1) {
            stream.write(buffer, 0, bytesRead);
        }
        stream.close();
        downloader.close();
    }

    private void uploadFiles() throws DbxException, IOException {
        for (File entry : uploadList) {
            try (FileInputStream fis = new FileInputStream(entry)) {
                // Unlike DropboxOperation.upload, no OVERWRITE mode is set here. The cloud path
                // comes from getUploadCloudPath, so pictures go under /documents.
                client.files().uploadBuilder(getUploadCloudPath(entry.getPath())).uploadAndFinish(fis);
            }
        }
    }

    /**
     * Lists the cloud folder matching parent. It recurses only into folders that already exist in
     * the cloud; a folder missing there is queued whole, since there is no cloud folder to list.
     */
    private void parseLocalDirectory(File parent) throws DbxException {
        List<Metadata> cloudList = getCloudFiles(parent);

        File[] list = parent.listFiles(filenameFilter);
        // listFiles returns null when parent cannot be listed; then nothing is queued.
        if (list != null)

            for (File item : list) {
                if (item.isDirectory()) {
                    if (isExistInTheCloud(item, cloudList)) {
                        parseLocalDirectory(item);
                    } else {
                        addFilesRecursively(item);
                    }
                } else if (isPicture(item.getName())) {
                    if (!isExistInPictureDirectory(item)) {
                        uploadList.add(item);
                    }
                } else if (!isExistInTheCloud(item, cloudList)) {
                    uploadList.add(item);
                }
            }
    }

    private boolean isExistInPictureDirectory(File file) {
        try {
            // Makes one listFolder call per local picture. On failure it returns false, so the
            // picture is queued for upload.
            List<Metadata> cloudList = getCloudFiles("/documents");
            for (Metadata entry : cloudList) {
                if (entry.getName().equals(file.getName())) {
                    return true;
                }
            }
        } catch (DbxException e) {
            Timber.e(e, "Failed to get documents directory");
        }
        return false;
    }

    private void addFilesRecursively(File parent) {
        File[] list = parent.listFiles(filenameFilter);
        if (list != null)
            for (File item : list) {
                if (!item.isDirectory()) {
                    uploadList.add(item);
                } else {
                    addFilesRecursively(item);
                }
            }
    }

    /**
     * parent "" is the cloud root and maps to startDirectory + parent locally; for example, "/a"
     * maps to startDirectory + "/a". The documents folder is always entered even without a local
     * twin, because the pictures it holds are stored flat locally.
     */
    private void parseCloudFiles(String parent) throws DbxException {
        List<Metadata> cloudList = getCloudFiles(parent);
        File[] localList = new File(startDirectory + parent).listFiles(filenameFilter);

        for (Metadata entry : cloudList) {
            if (entry instanceof FolderMetadata) {
                if (entry.getName().equals("documents") || isExistLocally(entry, localList)) {
                    parseCloudFiles(parent + "/" + entry.getName());
                } else {
                    if (!entry.getName().equals("documents")) {
                        addCloudFilesRecursively(parent + "/" + entry.getName());
                    }
                }
            } else {
                // Non-picture files are queued only when the local folder could be listed and has
                // no file of that name.
                if (!isPicture(entry.getName()) && localList != null && !isExistLocally(entry, localList)) {
                    downloadList.add(new DownloadMetadata(parent, entry));

                } else if (isPicture(entry.getName()) && !isPictureExistLocally(entry)) {
                    downloadList.add(new DownloadMetadata("", entry));
                }
            }
        }
    }

    private boolean isPictureExistLocally(Metadata entry) {
        File[] list = new File(startDirectory).listFiles(filenameFilter);
        if (list != null)
            for (File item : list) {
                if (item.getName().equals(entry.getName())) {
                    return true;
                }
            }
        return false;
    }

    /**
     * Queues every file in a cloud subtree that has no local counterpart, each with its own folder
     * path.
     */
    private void addCloudFilesRecursively(String parent) throws DbxException {

        List<Metadata> cloudList = getCloudFiles(parent);
        for (Metadata entry : cloudList) {
            if (entry instanceof FolderMetadata) {
                addCloudFilesRecursively(parent + "/" + entry.getName());
            } else {
                downloadList.add(new DownloadMetadata(parent, entry));
            }
        }
    }

    /**
     * Exact, case-sensitive name match; localList must not be null.
     */
    private boolean isExistLocally(Metadata entry, File[] localList) {
        for (File item : localList) {
            if (item.getName().equals(entry.getName())) {
                return true;
            }
        }
        return false;
    }

    private boolean isExistInTheCloud(File file, List<Metadata> cloudList) {
        for (Metadata entry : cloudList) {
            if (entry.getName().equals(file.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the last extension: "a.b.pdf" gives "a.b". A name with no dot comes back unchanged.
     */
    private String getTitle(String fileName) {
        if (fileName.lastIndexOf('.') == -1) return fileName;
        return fileName.substring(0, fileName.lastIndexOf('.'));
    }

    private List<Metadata> getCloudFiles(File parent) throws DbxException {

        return client.files().listFolderBuilder(getCloudPath(parent.getPath()))
                .withIncludeMediaInfo(false)
                .start()
                .getEntries();

    }

    private List<Metadata> getCloudFiles(String path) throws DbxException {
        return client.files().listFolderBuilder(path).withIncludeMediaInfo(false).start().getEntries();

    }

    /**
     * Strips startDirectory: startDirectory + "/a" gives "/a", and startDirectory alone gives "",
     * which listFolder takes as the cloud root.
     */
    private String getCloudPath(String path) {

        return path.replace(startDirectory, "");
    }


    /**
     * startDirectory + "/x/p.jpg" becomes "/documents/x/p.jpg", while startDirectory + "/x/n.pdf"
     * becomes "/x/n.pdf".
     */
    private String getUploadCloudPath(String path) {
        String cloudPath = path.replace(startDirectory, "");

        if (isPicture(cloudPath)) {
            cloudPath = "/documents" + cloudPath;
        }
        return cloudPath;
    }

    /**
     * Names shorter than five characters are never pictures. Otherwise the last three characters
     * must be exactly "jpg", so "a.jpg" matches but "A.JPG" and "b.jpeg" do not.
     */
    private boolean isPicture(String fileName) {

        if (fileName.length() < 5) return false;

        return fileName.substring(fileName.length() - 3, fileName.length())
                .contains("jpg");
    }
}
