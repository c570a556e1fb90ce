/*
 * Drives the document screens of MainActivity under Robolectric, starting from documents seeded
 * into the database and files dir by DocumentFixtures. Each test opens the list through openList
 * and reaches the detail screen by tapping the first row. Swiped-open row actions lead to the
 * note, rename and delete flows. After every click, the helpers idle the main looper, so views and
 * dialogs are in place before assertions read them. The tests check what is shown, what is stored
 * back through Document, and which intents are started.
 */
package hu.sytalin.doculex.ui;

import static hu.sytalin.doculex.ui.DocumentFixtures.addReference;
import static hu.sytalin.doculex.ui.DocumentFixtures.icon;
import static hu.sytalin.doculex.ui.DocumentFixtures.row;
import static hu.sytalin.doculex.ui.DocumentFixtures.seed;
import static hu.sytalin.doculex.ui.DocumentFixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.swipe.SwipeLayout;
import com.j256.ormlite.dao.Dao;

import hu.sytalin.doculex.AppTest;
import hu.sytalin.doculex.R;
import hu.sytalin.doculex.adapter.ReferenceAdapter;
import hu.sytalin.doculex.bl.sync.CloudStorageHandler;
import hu.sytalin.doculex.bl.sync.SyncHandler;
import hu.sytalin.doculex.bo.Document;
import hu.sytalin.doculex.db.DataBaseConnector;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Every test runs in a 360x780 dp configuration, so layout and the rows that get view holders
 * follow that size.
 */
@Config(qualifiers = "w360dp-h780dp")
public class DocumentDetailTest extends AppTest {

    /**
     * Set by openList. Each call replaces both fields, so lookups after a reopen reach the newest
     * screen.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Setup runs the activity through create, start and resume. Documents, files and
     * package-manager entries must be in place before it is called to take effect.
     */
    private void openList() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private View firstRow() {
        // row() idles the looper first. It then returns the view holder at position 0, so the list
        // must already hold at least one document.
        return row(activity.findViewById(R.id.document_list), 0);
    }

    /**
     * Taps the first row of the list and waits for the detail screen.
     */
    private void openFirstDetail() {
        ((SwipeLayout) firstRow()).getSurfaceView().performClick();
        // Runs the work the click posted to the main looper, so the detail screen is shown before
        // the caller looks up its views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Swipes the first row open and taps one of its actions.
     */
    private void rowAction(int id) {
        SwipeLayout row = (SwipeLayout) firstRow();
        // open() reveals the row's hidden action buttons before one of them is clicked.
        row.open();
        row.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Static because it only reads the most recently shown dialog, not the activity.
     */
    private static void clickDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void detailShowsTitleImageAndReferencesAndOpensOnlineOnes() throws Exception {
        // Two pages and two references. The first reference's link carries a true query flag and
        // is expected to be shown as online; the second carries false and is expected to be shown
        // as offline.
        Document doc = seed("Szerződés", "finished", 2);
        addReference(doc, "https://law.example/ptk?netjogtar=true", "Ptk.");
        addReference(doc, "https://law.example/regi?netjogtar=false", "Régi rendelet");
        openList();
        openFirstDetail();

        assertEquals("Szerződés", text(activity.findViewById(android.R.id.content), R.id.title));
        ImageView image = activity.findViewById(R.id.document_detail_image);
        // The detail image is set after the screen opens, so the test waits for a drawable instead
        // of asserting at once.
        waitFor(() -> image.getDrawable() != null);
        RecyclerView refs = activity.findViewById(R.id.document_detail_list);
        View online = row(refs, 0);
        View offline = row(refs, 1);
        assertEquals("Ptk.", text(online, R.id.view_document_detail_item_law));
        // The online reference's law text is black. The offline one's law text is warmGrey and its
        // paragraph cerulean.
        assertEquals(activity.getColor(android.R.color.black), ((TextView) online.findViewById(R.id.view_document_detail_item_law)).getCurrentTextColor());
        assertEquals(activity.getColor(R.color.warmGrey), ((TextView) offline.findViewById(R.id.view_document_detail_item_law)).getCurrentTextColor());
        assertEquals(activity.getColor(R.color.cerulean), ((TextView) offline.findViewById(R.id.view_document_detail_item_paragraph)).getCurrentTextColor());

        offline.performClick();
        // getNextStartedActivity consumes what it returns, so null here means the offline tap
        // started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        online.performClick();
        // The online tap starts an ACTION_VIEW intent whose data is the reference's link
        // unchanged.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://law.example/ptk?netjogtar=true", link.getDataString());
    }

    @Test
    public void eachReferenceListSendsItsClicksToItsOwnListener() {
        StringBuilder clicks = new StringBuilder();
        ReferenceAdapter first = new ReferenceAdapter(new ArrayList<>());
        first.setOnItemClickListener((v, pos) -> clicks.append("first "));
        ReferenceAdapter second = new ReferenceAdapter(new ArrayList<>());
        second.setOnItemClickListener((v, pos) -> clicks.append("second "));
        // A bare parent for onCreateViewHolder; it only needs a context.
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        first.onCreateViewHolder(parent, 0).itemView.performClick();
        second.onCreateViewHolder(parent, 0).itemView.performClick();
        assertEquals("first second ", clicks.toString());
    }

    @Test
    public void shareIsOfferedOnlyForAnExistingFileSomeAppCanTake() throws Exception {
        // The share button is checked in three states. With only a file name stored it is off.
        // With the file written but no app able to view application/rtf it is still off. Once a
        // matching viewer is registered it is on.
        Document doc = seed("Szerződés", "finished", 1);
        doc.rtffilename = doc.uid + ".rtf";
        // The name must be stored before openList, since the list and detail read it from the
        // database.
        doc.updateInDb();
        openList();
        openFirstDetail();
        assertFalse(activity.findViewById(R.id.document_detail_share).isEnabled());

        // The share check looks for the file in this folder of the files dir under the stored
        // name.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "RTF Dokumentumok");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, doc.rtffilename))) {
            out.write("{\\rtf1 x}".getBytes());
        }
        // The enabled state is worked out when the detail opens, so the screens are opened again
        // after each change.
        openList();
        openFirstDetail();
        assertFalse(activity.findViewById(R.id.document_detail_share).isEnabled());

        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.ViewActivity");
        // Registers an activity with the shadow package manager so that a VIEW intent of type
        // application/rtf resolves to something.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("application/rtf");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        openList();
        openFirstDetail();
        assertTrue(activity.findViewById(R.id.document_detail_share).isEnabled());
        click(R.id.document_detail_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share starts a chooser whose EXTRA_INTENT holds the real VIEW intent. That intent
        // carries a content URI under the app's rtf path, the rtf type, and a read grant for the
        // receiving app.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.complex.doculex/rtf/" + doc.rtffilename, view.getDataString());
        assertEquals("application/rtf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void noteIsSavedWhenLeavingItFromTheListAndFromTheDetail() throws Exception {
        seed("Szerződés", "finished", 1);
        openList();
        rowAction(R.id.document_item_note_btn);
        ((EditText) activity.findViewById(R.id.note_text)).setText("Felhívni");
        // Closing the note screen is what stores the text; the stored note is checked right after.
        click(R.id.note_close);
        assertEquals("Felhívni", Document.updateAll().get(0).note);
        // Once a note exists, the row's status icon becomes the note icon.
        assertEquals(R.drawable.ic_status_note, icon(firstRow()));

        openFirstDetail();
        click(R.id.document_detail_note);
        EditText note = activity.findViewById(R.id.note_text);
        assertEquals("Felhívni", note.getText().toString());
        note.setText("Felhívni hétfőn");
        // Leaving by back also stores the edited text. The looper is idled so the save and
        // navigation run before the read.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Felhívni hétfőn", Document.updateAll().get(0).note);
    }

    @Test
    public void documentWithoutANoteIsListedAndAnotherNoteIsSaved() throws Exception {
        // A document merged from another device may have no note at all.
        Document merged = seed("Másik eszközről", "finished", 1);
        // A null note is stored to check that the list still renders such a row.
        merged.note = null;
        merged.updateInDb();
        seed("Szerződés", "finished", 1);
        openList();
        // Row 1 is the document with no note, listed after the newer one. It shows the preprocess
        // icon rather than the note icon.
        assertEquals(R.drawable.ic_status_preprocess, icon(row(activity.findViewById(R.id.document_list), 1)));

        rowAction(R.id.document_item_note_btn);
        ((EditText) activity.findViewById(R.id.note_text)).setText("Felhívni");
        click(R.id.note_close);
        assertEquals("Felhívni", Document.updateAll().get(0).note);
    }

    @Test
    public void backFromTheNoteToTheDetailKeepsItsTitle() throws Exception {
        // The title is taken once the detail is open. Going to the note and back must restore that
        // exact title.
        seed("Szerződés", "finished", 1);
        openList();
        openFirstDetail();
        String title = activity.getTitle().toString();
        click(R.id.document_detail_note);
        activity.onBackPressed();
        assertEquals(title, activity.getTitle().toString());
    }

    @Test
    public void renameFromTheListAndFromTheDetail() throws Exception {
        // The document is renamed once through the list row's dialog and once through the
        // detail's. The new title must show in the row, in the detail's title view, and in the
        // stored document.
        seed("Document 1", "finished", 1);
        openList();
        rowAction(R.id.document_item_rename_btn);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rename_newname)).setText("Bérleti szerződés");
        clickDialog(R.id.dialog_done);
        assertEquals("Bérleti szerződés", text(firstRow(), R.id.document_item_title));

        openFirstDetail();
        click(R.id.document_detail_rename);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rename_newname)).setText("Lakásbérleti szerződés");
        clickDialog(R.id.dialog_done);
        assertEquals("Lakásbérleti szerződés", text(activity.findViewById(android.R.id.content), R.id.title));
        assertEquals("Lakásbérleti szerződés", Document.updateAll().get(0).title);
    }

    @Test
    public void deleteHidesTheDocumentKeepsItsRowAndRequestsSync() throws Exception {
        // A one-element array lets the anonymous handler change a counter that the test reads
        // later.
        final int[] syncs = {0};
        SyncHandler.getInstance().setService(SyncHandler.DROPBOX);
        // Records each sync request and does nothing in its other methods, so no real provider is
        // reached.
        CloudStorageHandler recorder = new CloudStorageHandler() {
            @Override
            public void sync(String folder) {
                syncs[0]++;
            }

            @Override
            public void connectAndLogin(android.app.Activity activity) {
            }

            @Override
            public void logout() {
            }

            @Override
            public void setLastSyncDate() {
            }

            @Override
            public long getLastSyncDate() {
                return 0;
            }

            @Override
            public void setAccountName(TextView textView) {
            }
        };
        // Two documents so that after deletion one visible row remains to check.
        seed("Megtartott", "finished", 1);
        Document deleted = seed("Törlendő", "finished", 1);
        openList();
        // Set after the main screen's initService, which builds the selected provider's handler.
        setField(SyncHandler.getInstance(), "cloudStorageHandler", recorder);
        rowAction(R.id.document_item_delete_btn);
        // dialog_done confirms the deletion in the dialog the delete action opened.
        clickDialog(R.id.dialog_done);

        RecyclerView list = activity.findViewById(R.id.document_list);
        // Only the kept document is still listed.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Megtartott", text(firstRow(), R.id.document_item_title));
        Dao<Document, Integer> dao = DataBaseConnector.getInstance().getDao(Document.class);
        // The deleted document's row remains in the table, with del set to 1.
        assertEquals(1, dao.queryForId(deleted.id).del);
        // The sync request arrives after the click's work has run, so the test waits for exactly
        // one call.
        waitFor(() -> syncs[0] == 1);
    }

    @Test
    public void galleryPagesThroughTheImages() throws Exception {
        // Three pages. The gallery counter reads current-index-plus-one over the page count, so
        // index 0 shows 1/3 and index 2 shows 3/3.
        seed("Szerződés", "finished", 3);
        openList();
        openFirstDetail();
        click(R.id.document_detail_more);
        TextView counter = activity.findViewById(R.id.title);
        ViewPager pager = activity.findViewById(R.id.gallery_viewpager);
        assertEquals("1/3", counter.getText().toString());
        assertEquals(3, pager.getAdapter().getCount());
        // Page views exist only once the pager has laid them out. Child 0 is the first page and
        // must already show its preview image.
        assertNotNull(((ImageView) pager.getChildAt(0).findViewById(R.id.gallery_page_preview)).getDrawable());
        // false jumps without smooth scrolling, so the counter updates without further looper
        // work.
        pager.setCurrentItem(2, false);
        assertEquals("3/3", counter.getText().toString());

        // Turned at the last page: the gallery comes back and pages on.
        activity = controller.recreate().get();
        // After recreation, the gallery is shown again and its views are new. The pager and
        // counter are therefore looked up afresh, and moving to index 1 shows 2/3.
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager) activity.findViewById(R.id.gallery_viewpager)).setCurrentItem(1, false);
        assertEquals("2/3", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }
}
