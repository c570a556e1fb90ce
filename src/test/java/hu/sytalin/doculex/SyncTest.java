/*
 * Exercises cloud sync end to end through the settings screen and checks the database merge
 * directly. Each sync test starts a local DriveServer or DropboxServer, points the app at it
 * through a system property and selects the matching service in SyncHandler. Documents are seeded
 * by addDocument and read back with value and byte comparisons. The Drive round trip plays two
 * installs of one user by swapping the files directory with a sibling folder around the other
 * install's steps.
 */
package hu.sytalin.doculex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvetor.basestarter.bl.PrefManager;

import hu.sytalin.doculex.bl.sync.DatabaseMerger;
import hu.sytalin.doculex.bl.sync.SyncHandler;
import hu.sytalin.doculex.bo.Document;
import hu.sytalin.doculex.db.DataBaseConnector;
import hu.sytalin.doculex.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.DriveServer;
import standin.DropboxServer;
import standin.PlayServicesSignIn;

/**
 * Cloud sync: Google Drive and Dropbox round trips against their stand-ins, and the merge rules.
 */
@Config(shadows = PlayServicesSignIn.class)
public class SyncTest extends AppTest {

    /**
     * Folder name used under the local files directory, in the Dropbox root and inside the app's
     * Drive folder; RTF files live there, while images sit directly in the files directory.
     */
    private static final String RTF_DIR = "RTF Dokumentumok";

    /**
     * Set only by tests that start the matching server; stopServers skips whichever is still null.
     */
    private DriveServer drive;
    private DropboxServer dropbox;

    /**
     * Runs after every test, so a failed assertion still stops the servers and leaves no URL
     * property behind.
     */
    @After
    public void stopServers() {
        if (drive != null) drive.stop();
        if (dropbox != null) dropbox.stop();
        System.clearProperty("doculex.dropbox.url");
        System.clearProperty("doculex.drive.url");
    }

    /**
     * The other install uploads b first; this install's sync with a and c must then bring b and
     * its files down and leave one documents.db. A rename of b on the other side must arrive on
     * the next sync, and an idle sync must add no Drive entries.
     */
    @Test
    public void googleDriveRoundTripBetweenTwoInstallsFromTheSyncButton() throws Throwable {
        drive = startDrive();
        // The first swap brings in an empty other-install folder, so the other install starts with
        // only document b.
        asOtherInstall(() -> {
            addDocument(DataBaseConnector.getInstance().getWritableDatabase(), filesDir(), "b", "Partner b", 100, 0);
            syncFromSettings();
        });
        addDocument(DataBaseConnector.getInstance().getWritableDatabase(), filesDir(), "a", "Local", 100, 0);
        addDocument(DataBaseConnector.getInstance().getWritableDatabase(), filesDir(), "c", "Local c", 100, 0);

        syncFromSettings();

        assertSecondDeviceMergedAndDown();
        // A fresh main screen must list three documents: a and c from here, b from the merge.
        RecyclerView list = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.document_list);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(1, databasesOnDrive());

        asOtherInstall(() -> {
            for (Document document : Document.updateAll()) {
                if (document.uid.equals("b")) document.setTitle("Renamed b");
            }
            syncFromSettings();
        });
        syncFromSettings();
        assertEquals("Renamed b", value(DataBaseConnector.getInstance().getWritableDatabase(), "SELECT title FROM document WHERE uid = 'b'"));

        // With, say, 5 downloads so far, the idle sync must end at 6: only the database is
        // fetched, and no image or RTF is fetched again.
        int onDrive = drive.files.size();
        int downloads = drive.downloads;
        syncFromSettings();
        assertEquals(onDrive, drive.files.size());
        assertEquals("only the database comes down", downloads + 1, drive.downloads);
        assertEquals(1, databasesOnDrive());
    }

    /**
     * The sync must create its own RTF_DIR inside the folder named after the app and put a.rtf
     * there, instead of using the root-level folder of that name.
     */
    @Test
    public void googleDriveMakesAMissingFolderInsideTheAppFolder() throws Exception {
        drive = startDrive();
        // A folder of the same name elsewhere in the user's Drive
        drive.add(RTF_DIR, "application/vnd.google-apps.folder", null);
        addDocument(DataBaseConnector.getInstance().getWritableDatabase(), filesDir(), "a", "Local", 100, 0);

        syncFromSettings();

        // Takes a.rtf's first parent id and looks up the entry with that id.
        DriveServer.Entry rtfDir = onDrive(entry -> entry.id.equals(onDrive(file -> file.name.equals("a.rtf")).parents.get(0)));
        assertEquals(RTF_DIR, rtfDir.name);
        String appName = RuntimeEnvironment.getApplication().getString(R.string.app_name);
        assertEquals(List.of(onDrive(entry -> entry.name.equals(appName)).id), rtfDir.parents);
    }

    /**
     * The server is stopped at once, so its URL is set but nothing answers; drive stays null, so
     * stopServers does not stop it again.
     */
    @Test
    public void googleDriveSyncWithDriveUnreachableIsReported() throws Exception {
        startDrive().stop();
        assertSyncFailureReported();
    }

    /**
     * Dropbox already holds another device's database with b and b's files. One click must upload
     * a's image under /documents and a's RTF under RTF_DIR, and it must also merge b down.
     */
    @Test
    public void dropboxRoundTripFromTheSettingsSyncButton() throws Exception {
        dropbox = startDropbox();
        dropbox.put("/documents.db", partnerDatabase("b"));
        dropbox.put("/documents/b.jpg", bytes("b.jpg"));
        dropbox.put("/" + RTF_DIR + "/b.rtf", bytes("b.rtf"));
        addDocument(DataBaseConnector.getInstance().getWritableDatabase(), filesDir(), "a", "Local", 100, 0);
        MainActivity activity = openSettings();
        // The label reads Dropbox because startDropbox selected that service before the screen
        // opened.
        assertEquals("Dropbox", ((TextView) activity.findViewById(R.id.settings_cloud_current_lbl)).getText().toString());

        activity.findViewById(R.id.settings_sync_btn).performClick();
        // The button becoming enabled again is taken as the end of the sync.
        waitFor(() -> activity.findViewById(R.id.settings_sync_btn).isEnabled());

        assertArrayEquals(bytes("a.jpg"), dropbox.get("/documents/a.jpg"));
        assertArrayEquals(bytes("a.rtf"), dropbox.get("/" + RTF_DIR + "/a.rtf"));
        assertSecondDeviceMergedAndDown();
        assertTrue(activity.findViewById(R.id.settings_last_sync_container).isShown());
    }

    @Test
    public void dropboxSyncAgainUploadsOnlyTheDatabase() throws Exception {
        dropbox = startDropbox();
        addDocument(DataBaseConnector.getInstance().getWritableDatabase(), filesDir(), "a", "Local", 100, 0);
        syncFromSettings();
        assertNotNull("the first sync puts the database up", dropbox.get("/documents.db"));

        int uploads = dropbox.uploads;
        syncFromSettings();
        assertEquals("only the database goes up again", uploads + 1, dropbox.uploads);
    }

    /**
     * The server accepts only token-1, so a different stored token makes it refuse the requests.
     */
    @Test
    public void dropboxSyncRefusedByTheServerIsReported() throws Exception {
        dropbox = startDropbox();
        PrefManager.getInstance().setDropboxToken("revoked-token");
        assertSyncFailureReported();
    }

    /**
     * Shared by both failure tests: the dialog subtitle must be the sync_failed text, and the sync
     * button must be usable again.
     */
    private static void assertSyncFailureReported() throws Exception {
        MainActivity activity = openSettings();
        activity.findViewById(R.id.settings_sync_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        assertEquals(activity.getString(R.string.sync_failed),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_subtitle)).getText().toString());
        assertTrue(activity.findViewById(R.id.settings_sync_btn).isEnabled());
    }

    /**
     * Primary rows are stamped 100. Against that, the partner deletes del at 50, edits newer at
     * 200 and older at 50, and alone holds new. Expected: the deletion wins though older than 100,
     * and it also flags the file and reference rows. newer takes the partner's title and stamp,
     * older keeps its local title, and new arrives with its rows.
     */
    @Test
    public void mergeAppliesPartnerDeletionNewerChangesAndNewDocuments() throws Exception {
        SQLiteDatabase primary = DataBaseConnector.getInstance().getWritableDatabase();
        long deleted = addDocument(primary, filesDir(), "del", "Kept", 100, 0);
        addDocument(primary, filesDir(), "newer", "Old title", 100, 0);
        addDocument(primary, filesDir(), "older", "Local title", 100, 0);
        // The partner copy sits in the files directory under TEMP_DATABASE_NAME; dir is null, so
        // partner rows get no files, and the database is closed before the merge opens it.
        SQLiteDatabase partner = SQLiteDatabase.openOrCreateDatabase(copyAssetDatabase(new File(filesDir(), DatabaseMerger.TEMP_DATABASE_NAME)), null);
        addDocument(partner, null, "del", "Kept", 50, 1);
        addDocument(partner, null, "newer", "New title", 200, 0);
        addDocument(partner, null, "older", "Partner title", 50, 0);
        addDocument(partner, null, "new", "Partner document", 50, 0);
        partner.close();

        new DatabaseMerger().merge();

        // value returns column text, so the integer flag is compared as the string 1.
        assertEquals("1", value(primary, "SELECT del FROM document WHERE uid = 'del'"));
        assertEquals("1", value(primary, "SELECT del FROM file WHERE document_id = " + deleted));
        assertEquals("1", value(primary, "SELECT del FROM reference WHERE document_id = " + deleted));
        assertEquals("New title", value(primary, "SELECT title FROM document WHERE uid = 'newer'"));
        assertEquals("the partner's edit time", "200", value(primary, "SELECT update_timestamp FROM document WHERE uid = 'newer'"));
        assertEquals("note newer", value(primary, "SELECT note FROM document WHERE uid = 'newer'"));
        assertEquals("Local title", value(primary, "SELECT title FROM document WHERE uid = 'older'"));
        String id = value(primary, "SELECT id FROM document WHERE uid = 'new'");
        assertEquals("new.jpg", value(primary, "SELECT path FROM file WHERE document_id = " + id));
        assertEquals("law new", value(primary, "SELECT lawid FROM reference WHERE document_id = " + id));
        assertTrue(!new File(filesDir(), DatabaseMerger.TEMP_DATABASE_NAME).exists());
    }

    /** The second device's document "b" is in the local database and its files are local. */
    private void assertSecondDeviceMergedAndDown() throws Exception {
        SQLiteDatabase db = DataBaseConnector.getInstance().getWritableDatabase();
        assertEquals("Partner b", value(db, "SELECT title FROM document WHERE uid = 'b'"));
        assertEquals("Local", value(db, "SELECT title FROM document WHERE uid = 'a'"));
        // The join goes through the local document id, which need not equal b's id on the other
        // install.
        assertNotNull(value(db, "SELECT f.id FROM file f JOIN document d ON f.document_id = d.id WHERE d.uid = 'b'"));
        assertArrayEquals(bytes("b.jpg"), Files.readAllBytes(new File(filesDir(), "b.jpg").toPath()));
        assertArrayEquals(bytes("b.rtf"), Files.readAllBytes(new File(filesDir(), RTF_DIR + "/b.rtf").toPath()));
    }

    /**
     * The URL property and the stored token are set before any sync reads them, and the token
     * matches the one the server was started with.
     */
    private DropboxServer startDropbox() throws Exception {
        DropboxServer server = DropboxServer.start("token-1", "anna@example.com");
        System.setProperty("doculex.dropbox.url", server.url);
        PrefManager.getInstance().setDropboxToken("token-1");
        SyncHandler.getInstance().setService(SyncHandler.DROPBOX);
        return server;
    }

    /**
     * The sign-in shadow's token for the account is the token the server expects; the account is
     * then signed in and Drive selected.
     */
    private static DriveServer startDrive() throws Exception {
        DriveServer server = DriveServer.start(PlayServicesSignIn.token("anna@example.com"));
        System.setProperty("doculex.drive.url", server.url);
        PlayServicesSignIn.signIn(RuntimeEnvironment.getApplication(), "anna@example.com", "Anna Kovacs");
        SyncHandler.getInstance().setService(SyncHandler.GDRIVE);
        return server;
    }

    /** The first file or folder on Drive that matches. */
    private DriveServer.Entry onDrive(Predicate<DriveServer.Entry> match) {
        // Optional.get throws NoSuchElementException when no entry matches, failing the test.
        return drive.files.stream().filter(match).findFirst().get();
    }

    /** How many documents.db files Drive holds, in any folder. */
    private long databasesOnDrive() {
        // The round trip expects 1 after each sync, so a later upload of the database must replace
        // the earlier one.
        return drive.files.stream().filter(entry -> entry.name.equals("documents.db")).count();
    }

    /** Syncs from the settings screen's button, as the user does, and checks that it succeeded. */
    private static void syncFromSettings() throws Exception {
        MainActivity activity = openSettings();
        activity.findViewById(R.id.settings_sync_btn).performClick();
        waitFor(() -> activity.findViewById(R.id.settings_sync_btn).isEnabled());
        // getLatestDialog covers the whole test, so a dialog left by an earlier sync in the same
        // test also fails here.
        assertNull("the sync failed", ShadowDialog.getLatestDialog());
    }

    /**
     * Runs the steps as the other install of the same user: its files dir, with its database,
     * takes this install's place meanwhile.
     */
    private void asOtherInstall(ThrowingRunnable steps) throws Throwable {
        swapInstalls();
        steps.run();
        swapInstalls();
    }

    private void swapInstalls() throws Exception {
        // The database connection is closed before its files are moved.
        DataBaseConnector.getInstance().close();
        File files = filesDir();
        File other = new File(files.getParentFile(), "other-install");
        File swap = new File(files.getParentFile(), "swap");
        // Creates the empty other-install folder on the first swap; later it already exists.
        other.mkdirs();
        // Files.move fails when the target exists, hence the rotation through swap: files to swap,
        // other to files, swap to other.
        Files.move(files.toPath(), swap.toPath());
        Files.move(other.toPath(), files.toPath());
        Files.move(swap.toPath(), other.toPath());
        resetAppState();
    }

    private static MainActivity openSettings() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.main_setting_btn).performClick();
        waitFor(() -> activity.findViewById(R.id.settings_sync_btn) != null);
        return activity;
    }

    /** A database as another device has it, holding its document with the given uid. */
    private byte[] partnerDatabase(String uid) throws Exception {
        // The asset copy gives the partner the app's schema. The returned bytes are what a test
        // puts on Dropbox as /documents.db.
        File file = copyAssetDatabase(File.createTempFile("partner", ".db"));
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        addDocument(db, null, uid, "Partner " + uid, 100, 0);
        db.close();
        return Files.readAllBytes(file.toPath());
    }

    private static File copyAssetDatabase(File target) throws Exception {
        // Overwrites target with the asset and returns it so callers can open it directly.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("documents.db");
             FileOutputStream out = new FileOutputStream(target)) {
            in.transferTo(out);
        }
        return target;
    }

    /** A document with one image, one reference and its RTF; the files are written under dir. */
    private static long addDocument(SQLiteDatabase db, File dir, String uid, String title, long updated, int del) throws Exception {
        ContentValues document = new ContentValues();
        document.put("uid", uid);
        document.put("status", Document.STATUS_FINISHED);
        document.put("time_create", "2024-01-0" + (1 + uid.length() % 9));
        document.put("title", title);
        document.put("note", "note " + uid);
        document.put("rtffilename", uid + ".rtf");
        document.put("del", del);
        document.put("update_timestamp", updated);
        long id = db.insert("document", null, document);
        ContentValues file = new ContentValues();
        // The file and reference rows point at the id from the document insert, so that insert
        // comes first.
        file.put("document_id", id);
        file.put("path", uid + ".jpg");
        file.put("title", uid + ".jpg");
        file.put("del", del);
        file.put("status", "ready");
        db.insert("file", null, file);
        ContentValues reference = new ContentValues();
        reference.put("document_id", id);
        reference.put("lawid", "law " + uid);
        reference.put("title", "Law " + uid);
        reference.put("del", del);
        db.insert("reference", null, reference);
        if (dir != null) {
            Files.write(new File(dir, uid + ".jpg").toPath(), bytes(uid + ".jpg"));
            // Files.write does not create parent folders, so RTF_DIR is made first.
            new File(dir, RTF_DIR).mkdirs();
            Files.write(new File(dir, RTF_DIR + "/" + uid + ".rtf").toPath(), bytes(uid + ".rtf"));
        }
        return id;
    }

    /**
     * Returns the first column of the first row as text, or null when no row matches.
     */
    private static String value(SQLiteDatabase db, String sql) {
        try (Cursor cursor = db.rawQuery(sql, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Each name gets distinct, fixed content, e.g. bytes("b.jpg") is the text content of b.jpg, so
     * downloaded and uploaded files can be matched to their name.
     */
    private static byte[] bytes(String name) {
        return ("content of " + name).getBytes();
    }

    /**
     * The path stays the same during asOtherInstall; only the folder's contents are swapped.
     */
    private static File filesDir() {
        return RuntimeEnvironment.getApplication().getFilesDir();
    }
}
