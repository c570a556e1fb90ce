/*
 * Covers the main document list and the path of a new document through capture, upload, processing
 * and RTF output. Each test seeds documents or credentials, builds MainActivity and, where
 * processing is involved, runs the DocUpDownLoadService that the activity started. Since the
 * service runs only when runStartedService hands it the next start request, tests choose the point
 * at which processing happens. Results are read from the list rows, shown dialogs, started
 * activities and the stored Document rows.
 */
package hu.sytalin.doculex.ui;

import static hu.sytalin.doculex.ui.DocumentFixtures.addReference;
import static hu.sytalin.doculex.ui.DocumentFixtures.icon;
import static hu.sytalin.doculex.ui.DocumentFixtures.row;
import static hu.sytalin.doculex.ui.DocumentFixtures.seed;
import static hu.sytalin.doculex.ui.DocumentFixtures.signUp;
import static hu.sytalin.doculex.ui.DocumentFixtures.text;
import static hu.sytalin.doculex.ui.DocumentFixtures.writePage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hu.sytalin.doculex.AppTest;
import hu.sytalin.doculex.R;
import hu.sytalin.doculex.bo.Document;
import hu.sytalin.doculex.bo.event.SyncFailedEvent;
import hu.sytalin.doculex.services.DocUpDownLoadService;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * A taller configuration than the detail tests. row() only finds rows that are laid out, and the
 * first test reads the fifth row.
 */
@Config(qualifiers = "w360dp-h1000dp")
public class MainScreenTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the processing service the way the system would for the next start request.
     */
    private void runStartedService() {
        // getNextStartedService removes the start request it returns, so each call handles one
        // pending start. Create runs first, then onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(DocUpDownLoadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    @Test
    public void listShowsEachDocumentAndHidesWhenEmpty() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.document_list);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_search_btn).getVisibility());

        Document processed = seed("Bérleti szerződés", "finished", 2);
        addReference(processed, "https://law.example/ptk", "Ptk.");
        addReference(processed, "https://law.example/mt", "Mt.");
        // update_timestamp is in seconds; the row shows it as the Date of 1700000000000 ms,
        // formatted in the local time zone.
        processed.update_timestamp = 1700000000L;
        processed.updateInDb();
        seed("Nincs hivatkozás", "finished", 1);
        seed("Jegyzetelt", "processing", 1).saveNote("Felhívni");
        seed("Új", "ready", 1);
        seed("Hibás", "failed", 1);
        // Pausing and resuming makes the activity show the documents seeded after setup. The list
        // becomes visible with five items.
        controller.pause().resume();

        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(5, list.getAdapter().getItemCount());
        // Newest first
        assertEquals("A feldolgozás nem sikerült", text(row(list, 0), R.id.document_item_refandprogress));
        assertEquals("Feltöltésre vár", text(row(list, 1), R.id.document_item_refandprogress));
        assertEquals("Feldolgozás alatt…", text(row(list, 2), R.id.document_item_refandprogress));
        // A note saved on a processing document switches its icon to the note icon while the text
        // still shows progress.
        assertEquals(R.drawable.ic_status_note, icon(row(list, 2)));
        TextView noRefs = row(list, 3).findViewById(R.id.document_item_refandprogress);
        assertEquals("0 hivatkozás", noRefs.getText().toString());
        // A finished document with no references gets its count in bold orange and the preprocess
        // icon. The one with references gets the process icon.
        assertEquals(Typeface.BOLD, noRefs.getTypeface().getStyle());
        assertEquals(activity.getColor(R.color.orange), noRefs.getCurrentTextColor());
        assertEquals(R.drawable.ic_status_preprocess, icon(row(list, 3)));
        View last = row(list, 4);
        assertEquals("Bérleti szerződés", text(last, R.id.document_item_title));
        assertEquals("2 oldal", text(last, R.id.document_item_pages));
        assertEquals("2 hivatkozás", text(last, R.id.document_item_refandprogress));
        assertEquals(R.drawable.ic_status_process, icon(last));
        assertEquals(new SimpleDateFormat("yyyy.MM.dd. HH:mm").format(new Date(1700000000000L)), text(last, R.id.document_item_timestamp));
    }

    @Test
    public void newDocumentIsUploadedProcessedAndSaved() throws Exception {
        signUp();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.main_camera_btn).performClick();
        // The user allows the camera when asked.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Granting through the shadow does not call back, so the permission result is delivered to
        // the activity by hand. It then starts PhotoActivity for a result.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PhotoActivity.class.getName(), capture.getComponent().getClassName());

        // The capture screen hands back the pages it wrote into the files dir.
        ArrayList<String> pages = new ArrayList<>();
        for (String name : new String[]{"scan1.jpg", "scan2.jpg"}) {
            writePage(name);
            pages.add(name);
        }
        // The activity is stopped while the capture screen is in front and receives the result
        // before restarting, the same order the platform uses.
        controller.pause().stop();
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().putStringArrayListExtra("Images", pages));
        controller.restart().resume();
        RecyclerView list = activity.findViewById(R.id.document_list);
        assertEquals("Feltöltésre vár", text(row(list, 0), R.id.document_item_refandprogress));

        runStartedService();
        waitFor(() -> "0 hivatkozás".equals(text(row(list, 0), R.id.document_item_refandprogress)));
        Document saved = Document.updateAll().get(0);
        assertEquals("finished", saved.status);
        assertEquals(saved.uid + ".rtf", saved.rtffilename);
        String rtf = new String(Files.readAllBytes(new File(app.getFilesDir(), "RTF Dokumentumok/" + saved.rtffilename).toPath()), "UTF-8");
        // The RTF must begin with the rtf1 header and name the second page. The content is passed
        // as the message so a failure shows it.
        assertTrue(rtf, rtf.startsWith("{\\rtf1") && rtf.contains("Oldal 2: scan2.jpg"));
    }

    @Test
    public void failedProcessingIsResumedOnOpenAndRetriedFromTheDialog() throws Exception {
        signUp();
        Document doc = seed("Szerződés", "ready", 1);
        // Its page is not there yet, so the upload fails.
        String page = doc.getImages().get(0);
        new File(app.getFilesDir(), page).delete();
        Robolectric.buildActivity(MainActivity.class).setup();
        runStartedService();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("failed", Document.updateAll().get(0).status);

        // The page is written back under the same name before the retry, so the next run can
        // upload it.
        writePage(page);
        // The dialog's done button starts the service again. The second run takes that request and
        // finishes the document.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_done).performClick();
        runStartedService();
        waitFor(() -> "finished".equals(Document.updateAll().get(0).status));
    }

    @Test
    public void failedRowIsRedrawnWhenProcessingFails() throws Exception {
        signUp();
        Document doc = seed("Szerződés", "ready", 1);
        new File(app.getFilesDir(), doc.getImages().get(0)).delete();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.document_list);
        runStartedService();
        waitFor(() -> "A feldolgozás nem sikerült".equals(text(row(list, 0), R.id.document_item_refandprogress)));
    }

    @Test
    public void processingWithoutLoginOpensTheLoginScreen() throws Exception {
        seed("Szerződés", "ready", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runStartedService();
        waitFor(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedSyncIsReportedOnce() {
        // The sticky event is posted before the activity exists. After a stop and restart cycle,
        // exactly one dialog must have been shown, with the sync failure message.
        EventBus.getDefault().postSticky(new SyncFailedEvent());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().stop().restart().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("A szinkronizálás nem sikerült.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_subtitle)).getText().toString());
    }

    @Test
    public void searchFiltersByTitle() throws Exception {
        seed("Bérleti szerződés", "finished", 1);
        seed("Adásvételi szerződés", "finished", 1);
        seed("Meghatalmazás", "finished", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.main_search_btn).performClick();
        // Called only to idle the looper after the click, so the search view is in place before it
        // is looked up.
        row(activity.findViewById(R.id.document_list), 0);
        assertEquals("Keresés", activity.getTitle().toString());
        EditText search = activity.findViewById(R.id.search_Tv);
        RecyclerView list = activity.findViewById(R.id.document_list);
        assertEquals(3, list.getAdapter().getItemCount());
        search.setText("szerződés");
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Adásvételi szerződés", text(row(list, 0), R.id.document_item_title));
        search.setText("");
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
