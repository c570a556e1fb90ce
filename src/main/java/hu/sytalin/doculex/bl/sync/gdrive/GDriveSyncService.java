package hu.sytalin.doculex.bl.sync.gdrive;

import com.alvetor.basestarter.BaseApp;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import hu.sytalin.doculex.R;
import hu.sytalin.doculex.bl.sync.CloudStorageSyncService;
import hu.sytalin.doculex.bl.sync.DatabaseMerger;
import hu.sytalin.doculex.bl.sync.SyncException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * This is the main service where we synchronize the application's directory with the GDrive.
 */
public class GDriveSyncService extends CloudStorageSyncService {
    private static final String TAG = GDriveSyncService.class.getName();
    /**
     * The root directory on GDrive, we save the files here which are in the local storage
     */
    private File rootDirFile;
    /**
     * List of files which must be uploaded to GDrive from local filesystem so that we satisfy synchronization
     */
    private List<UploadFile> uploadList = new ArrayList<>();
    /**
     * List of files which must be downloaded to the local filesystem from GDrive so that we satisfy synchronization
     */
    private List<DownloadMetadata> downloadList = new ArrayList<>();
    /**
     * The Google Drive service.
     */
    private Drive drive;

    /**
     * Fields asked for when a folder is listed for comparison: files are matched on
     * originalFilename, which Drive returns only when it is asked for.
     */
    private static final String LIST_FIELDS = "files(id, name, mimeType, originalFilename)";

    /**
     * Constructor.
     *
     * @param googleDrive the Google Drive service
     */
    public GDriveSyncService(Drive googleDrive) {
        drive = googleDrive;
    }

    @Override
    public void sync(String subDirectory) throws SyncException {
        // An empty subDirectory leaves startDirectory as it is. Otherwise it is appended to the
        // field in place, so each call appends again.
        if (subDirectory.length() > 0) {
            startDirectory += ("/" + subDirectory);
        }
        java.io.File appDir = new java.io.File(startDirectory);
        // Creates only the last level of the path; an existing directory is left as it is.
        appDir.mkdir();

        File fileMetadata = new File();
        fileMetadata.setName(BaseApp.getAppString(R.string.app_name));
        fileMetadata.setMimeType("application/vnd.google-apps.folder");

        try {
            // The folder named after the app is looked up by name and folder type, and created
            // only when there is none. It is the root for both passes.
            FileList appFolders = drive.files().list()
                    .setQ("name='" + fileMetadata.getName() + "' and mimeType='" + fileMetadata.getMimeType() + "'")
                    .setSpaces("drive")
                    .execute();
            if (!appFolders.getFiles().isEmpty()) {
                rootDirFile = appFolders.getFiles().get(0);
            } else {
                rootDirFile = drive.files().create(fileMetadata)
                        .setFields("id")
                        .execute();
            }

            startSync(appDir, rootDirFile);
        } catch (IOException e) {
            throw new SyncException(e);
        }
    }

    private void startSync(java.io.File appDir, File rootDir) throws SyncException {
        // Order matters. The database is merged first. Local files are uploaded before the cloud
        // is walked, so the cloud pass sees them and finds them locally. Only files missing
        // locally end up in downloadList.
        syncDatabase();
        try {
            parseLocalDirectory(appDir, rootDir.getId());
            uploadFiles();
            parseCloudFiles(rootDir, "");
            downloadFiles();
        } catch (IOException e) {
            throw new SyncException(e);
        }
    }

    /**
     * Synchronize the database and merge the local one with the cloud database. Doing nothing if there is no database.
     * @throws SyncException If there was failure upload or download.
     */
    @Override
    protected void syncDatabase() throws SyncException {
        try {
            // A missing remote database gives null, so the merge is skipped and nothing is
            // uploaded here; a failed lookup ends the sync with SyncException.
            File remoteDb = getDatabase();
            if (remoteDb != null) {
                // The remote copy is written as temp.db, merged, then deleted. The merged local
                // database is uploaded afterwards.
                downloadDatabase(remoteDb);

                new DatabaseMerger().merge();

                java.io.File tempDb = new java.io.File(BaseApp.getContext().getFilesDir(), DatabaseMerger.TEMP_DATABASE_NAME);
                tempDb.delete();

                uploadDatabase(remoteDb);
            }
        } catch (IOException e) {
            throw new SyncException(e);
        }

    }

    /**
     * Uploads the database to the cloud after merging is finished.
     * @param remoteDb The Drive file which belongs to the database.
     * @throws IOException If uploading failed.
     */
    private void uploadDatabase(File remoteDb) throws IOException {
        java.io.File mainDbFile = new java.io.File(BaseApp.getContext().getFilesDir(), "documents.db");

        File fileMetadata = new File();
        fileMetadata.setName("documents.db");
        fileMetadata.setMimeType("application/x-sqlite3");
        FileContent fc = new FileContent("application/x-sqlite3", mainDbFile);

        // The merged database replaces the content of the copy getDatabase found, so Drive keeps
        // one copy.
        drive.files().update(remoteDb.getId(), fileMetadata, fc)
                .setFields("id")
                .execute();
    }

    /**
     * Gets the first database file from the cloud. If there is no, returns null.
     * @return The first cloud database file or null if there is none.
     * @throws SyncException If the lookup failed.
     */
    private File getDatabase() throws SyncException {
        FileList result;
        try {
            // Matches on name and MIME type anywhere in the user's Drive, not only below the root
            // folder.
            result = drive.files().list()
                    .setQ("name='documents.db' and mimeType='application/x-sqlite3'")
                    .setSpaces("drive")
                    .execute();

            if (result != null && !result.getFiles().isEmpty()) {
                return result.getFiles().get(0);
            }
        } catch (IOException e) {
            throw new SyncException(e);
        }

        return null;
    }

    /**
     * Downloads the database from Drive to the local storage as temp.db.
     * @param remoteDb The Drive file which belongs to the database.
     */
    private void downloadDatabase(File remoteDb) throws IOException {
        java.io.File localDb = new java.io.File(BaseApp.getContext().getFilesDir(), DatabaseMerger.TEMP_DATABASE_NAME);

        try (FileOutputStream out = new FileOutputStream(localDb)) {
            drive.files().get(remoteDb.getId()).executeMediaAndDownloadTo(out);
        }
    }

    /**
     * Parses the local directory and decides which files will be uploaded.
     *
     * @param directory      the investigated directory
     * @param parentDirectoryId the id of the directory which will be the parent folder in the cloud
     */
    private void parseLocalDirectory(java.io.File directory, String parentDirectoryId) throws IOException {
        // Lists the direct children of the remote folder once; every local entry of this directory
        // is matched against this one listing.
        FileList googleDriveRemoteFiles = drive.files().list()
                .setQ("'" + parentDirectoryId + "' in parents")
                .setSpaces("drive")
                .setFields(LIST_FIELDS)
                .execute();

        // filenameFilter comes from the base class, and rejected entries are neither compared nor
        // uploaded. A null array means there is nothing to walk.
        java.io.File[] localFiles = directory.listFiles(filenameFilter);
        if (localFiles != null) {
            for (java.io.File localFile : localFiles) {
                if (localFile.isDirectory()) {
                    // A folder already on Drive is descended into with its id. A missing one
                    // queues all its files with a null folder id, which is resolved before upload.
                    String dirID = findCloudFileId(localFile, googleDriveRemoteFiles);
                    if (dirID != null) {
                        parseLocalDirectory(localFile, dirID);
                    } else {
                        addFilesRecursively(localFile);
                    }
                } else {
                    String fileID = findCloudFileId(localFile, googleDriveRemoteFiles);
                    if (fileID == null) {
                        // Only existence by name is checked, so a changed local file with an
                        // existing name is not uploaded again.
                        uploadList.add(new UploadFile(parentDirectoryId, localFile));
                    }
                }
            }
        }
    }

    /**
     * Checks if the file is in the cloud. Can deal with both files and folders.
     *
     * @param localFile         the investigated file
     * @param googleDriveFiles remote cloud files
     * @return id of the file if it exists on the cloud, null otherwise
     */
    private String findCloudFileId(java.io.File localFile, FileList googleDriveFiles) {
        // Files match on originalFilename first, then on name; folders match only on name. The
        // first match wins, so duplicate names resolve to whichever entry Drive lists first.
        for (File remoteFile : googleDriveFiles.getFiles()) {
            if (!isFolder(remoteFile)) {
                if (remoteFile.getOriginalFilename() != null && remoteFile.getOriginalFilename().equals(localFile.getName())) {
                    return remoteFile.getId();
                } else if (remoteFile.getName() != null && remoteFile.getName().equals(localFile.getName())) {
                    return remoteFile.getId();
                }
            } else if (remoteFile.getName().equals(localFile.getName())) {
                return remoteFile.getId();
            }
        }
        return null;
    }

    /**
     * Adds the files from this directory recursively to the upload list.
     *
     * @param directory investigated file
     */
    private void addFilesRecursively(java.io.File directory) {
        java.io.File[] allFiles = directory.listFiles(filenameFilter);
        if (allFiles != null) {
            for (java.io.File file : allFiles) {
                if (!file.isDirectory()) {
                    // A null folder marks the file for resolveNullParentDirectories, which builds
                    // its parent chain on Drive.
                    uploadList.add(new UploadFile(null, file));
                } else {
                    addFilesRecursively(file);
                }
            }
        }
    }

    /**
     * Parses cloud files and decides which files should be downloaded.
     *
     * @param folder    the investigated folder
     * @param relativeDirPath the current path
     */
    private void parseCloudFiles(File folder, String relativeDirPath) throws IOException {
        FileList result = drive.files().list()
                .setQ("'" + folder.getId() + "' in parents")
                .setSpaces("drive")
                .setFields(LIST_FIELDS)
                .execute();

        // relativeDirPath is "" or starts with "/", giving for example startDirectory + "//A";
        // java.io.File collapses the doubled separator.
        java.io.File dir = new java.io.File(startDirectory + "/" + relativeDirPath);
        java.io.File[] localFiles = dir.listFiles(filenameFilter);

        for (File remoteFile : result.getFiles()) {
            if (isFolder(remoteFile)) {
                // Folders match local entries by name, files by originalFilename. A file without
                // originalFilename never matches and is queued for download.
                boolean isExists = isExistLocally(remoteFile, localFiles);
                if (isExists) {
                    parseCloudFiles(remoteFile, relativeDirPath + "/" + remoteFile.getName());
                } else {
                    addCloudFilesRecursively(remoteFile, relativeDirPath + "/" + remoteFile.getName());
                }
            } else {
                boolean isExists = isExistLocally(remoteFile, localFiles);
                if (!isExists) {
                    downloadList.add(new DownloadMetadata(relativeDirPath, remoteFile));
                }
            }
        }
    }

    /**
     * Checks if the remote file is in the current local directory as well.
     * This may be a file or a folder as well.
     *
     * @param remoteFile  the investigated file
     * @param localFiles all files on the local filesystem
     * @return if true then this file already exists locally
     */
    private boolean isExistLocally(File remoteFile, java.io.File[] localFiles) {
        for (java.io.File localFile : localFiles) {
            if (!isFolder(remoteFile) && localFile.getName().equals(remoteFile.getOriginalFilename())) {
                return true;
            } else if (isFolder(remoteFile) && localFile.getName().equals(remoteFile.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if the given cloud file is actually a folder or not.
     *
     * @param remoteFile given cloud file
     * @return true if this is a folder
     */
    private boolean isFolder(File remoteFile) {
        // Drive represents folders as files with this MIME type.
        return "application/vnd.google-apps.folder".equals(remoteFile.getMimeType());
    }

    /**
     * Adds the files from this directory recursively to the download list.
     *
     * @param directory investigated folder
     * @param relativeDirPath the current directory
     */
    private void addCloudFilesRecursively(File directory, String relativeDirPath) throws IOException {
        // The whole subtree is missing locally, so every file below it is queued without
        // comparing.
        FileList result = drive.files().list()
                .setQ("'" + directory.getId() + "' in parents")
                .setSpaces("drive")
                .execute();
        for (File remoteFile : result.getFiles()) {
            if (!isFolder(remoteFile)) {
                downloadList.add(new DownloadMetadata(relativeDirPath, remoteFile));
            } else {
                addCloudFilesRecursively(remoteFile, relativeDirPath + "/" + remoteFile.getName());
            }
        }
    }

    /**
     * Uploads all the files from upload list to the cloud
     */
    private void uploadFiles() throws IOException {
        // Parent ids must be known first, because uploadFile sends the folder id as the file's
        // parent.
        resolveNullParentDirectories();

        for (UploadFile uploadFile : uploadList) {
            uploadFile(uploadFile.file, uploadFile.folder);
        }
    }

    /**
     * Fills the {@link UploadFile#folder} field with the created directory id.
     */
    private void resolveNullParentDirectories() throws IOException {
        // For each queued file without a folder id, every segment of its path relative to
        // startDirectory is looked up by name or created as a folder. The last id becomes the
        // parent. Example: startDirectory/A/B/x.pdf gives segments [A, B], dirIds holds root, A
        // and B, and B's id is used.
        for (UploadFile uploadFile : uploadList) {
            if (uploadFile.folder == null) {
                String localPath = getLocalPath(uploadFile.file.getParentFile());
                String[] localPathSplitted = localPath.split("/");

                // Slot 0 holds the root id; slot i + 1 holds the id for segment i.
                String[] dirIds = new String[localPathSplitted.length + 1];
                dirIds[0] = rootDirFile.getId();
                for (int i = 0; i < localPathSplitted.length; ++i) {
                    // Quotes and backslashes must be escaped inside Drive query literals
                    String escapedName = localPathSplitted[i].replace("\\", "\\\\").replace("'", "\\'");
                    // Lookup is by name inside the parent folder, so the hierarchy is built under
                    // the root.
                    FileList result = drive.files().list()
                            .setQ("name='" + escapedName + "' and '" + dirIds[i] + "' in parents")
                            .setSpaces("drive")
                            .execute();

                    if (!result.getFiles().isEmpty()) {
                        dirIds[i + 1] = result.getFiles().get(0).getId();
                    } else {
                        File fileMetadata = new File();
                        fileMetadata.setName(localPathSplitted[i]);
                        fileMetadata.setMimeType("application/vnd.google-apps.folder");
                        fileMetadata.setParents(Collections.singletonList(dirIds[i]));

                        File createdFolder = drive.files().create(fileMetadata)
                                .setFields("id")
                                .execute();

                        dirIds[i + 1] = createdFolder.getId();
                    }
                }
                uploadFile.folder = dirIds[dirIds.length - 1];
            }


        }
    }

    /**
     * Gets the local path to this file as String. The remote path is the same excluding {@link #startDirectory}.
     */
    private String getLocalPath(java.io.File file) {
        // Example: with startDirectory /data/app, the directory /data/app/A/B yields "A/B".
        return file.getPath().replace(startDirectory + "/", "");
    }

    /**
     * Upload a single file to the cloud.
     *
     * @param file the file to upload
     * @param folder id of the cloud parent directory
     */
    private void uploadFile(java.io.File file, String folder) throws IOException {
        File fileMetadata = new File();
        fileMetadata.setName(file.getName());
        // Without parents, Drive places the file in the root of My Drive.
        if (folder != null) {
            fileMetadata.setParents(Collections.singletonList(folder));
        }

        // guessContentTypeFromName may return null for unrecognised extensions.
        FileContent fc = new FileContent(URLConnection.guessContentTypeFromName(file.getName()), file);

        drive.files().create(fileMetadata, fc)
                .setFields("id")
                .execute();
    }

    /**
     * Downloads files from the cloud.
     */
    private void downloadFiles() throws IOException {
        java.io.File baseDir = new java.io.File(startDirectory);
        for (DownloadMetadata downloadMetadata : downloadList) {
            // File and folder names come from Drive and may contain "..", so the resolved target
            // is checked before anything is written.
            java.io.File targetFile = new java.io.File(startDirectory + "/" + downloadMetadata.path, downloadMetadata.file.getName());
            if (!isInsideDirectory(baseDir, targetFile)) {
                Timber.w("Skipping download outside of the sync directory: %s", downloadMetadata.file.getName());
                continue;
            }
            // Creates the missing local folders of a nested path before the output stream is
            // opened.
            targetFile.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(targetFile)) {
                drive.files().get(downloadMetadata.file.getId()).executeMediaAndDownloadTo(out);
            }
        }
    }

    /**
     * Checks whether the given file lies below the given directory.
     */
    private boolean isInsideDirectory(java.io.File baseDir, java.io.File file) throws IOException {
        // Canonical paths resolve "..", "." and symlinks. The trailing separator keeps /data/app
        // from matching /data/app2/x.
        String basePath = baseDir.getCanonicalPath();
        if (!basePath.endsWith(java.io.File.separator)) {
            basePath += java.io.File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }
}
