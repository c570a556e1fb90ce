/*
 * These Robolectric tests drive the settings screen of MainActivity through real clicks and check
 * what it shows, what it stores in preferences and what it starts. Every test reaches the screen
 * through openSettings, which builds the activity and clicks its settings button. click idles the
 * main looper and then re-reads the shown fragment's view into settings, so later lookups see the
 * current screen. Sync tests select Google Drive and, by reflection, replace the SyncHandler's
 * storage handler with one whose sync does nothing or blocks; they also set the shadow network
 * state. The singletons PrefManager, SyncHandler and ApiService carry state between the app and
 * the assertions.
 */
package hu.sytalin.doculex.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alvetor.basestarter.bl.PrefManager;
import com.google.gson.Gson;

import hu.sytalin.doculex.AppTest;
import hu.sytalin.doculex.R;
import hu.sytalin.doculex.bl.ApiService;
import hu.sytalin.doculex.bl.DocumentManager;
import hu.sytalin.doculex.bl.sync.SyncHandler;
import hu.sytalin.doculex.bl.sync.gdrive.GDriveHandler;
import hu.sytalin.doculex.bo.Document;
import hu.sytalin.doculex.bo.response.mobilebundle.Product;
import hu.sytalin.doculex.ui.fragment.CloudSettingsFragment;
import hu.sytalin.doculex.ui.fragment.SettingFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class SettingFragmentTest extends AppTest {

    /**
     * Kept so that a test can later pause, stop, start and resume the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Root view of the fragment in fragment_container; each click refreshes it, so it goes stale
     * if the screen changes without a click.
     */
    private View settings;

    /**
     * Opens the settings screen the way the user does: main screen, then its settings button.
     */
    private void openSettings() {
        // setup() creates, starts and resumes the activity and makes it visible, so the settings
        // button exists for the click below.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        click(activity.findViewById(R.id.main_setting_btn));
    }

    private void click(View view) {
        view.performClick();
        // Runs the fragment transaction and posted work started by the click before the shown
        // fragment is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Reassigned even when the click keeps the same fragment; after the cloud button it holds
        // the cloud settings view.
        settings = shown().getView();
    }

    private TextView text(int id) {
        return settings.findViewById(id);
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Google Drive selected, with a handler whose sync does nothing (the Drive API is not here),
     * so the rest of the sync runs as in the app. type -1 means no network.
     */
    private void openSettingsWithDrive(int type) throws Exception {
        // Set before the screen opens so the fragment finds Drive selected when it builds its
        // view.
        SyncHandler.getInstance().setService(SyncHandler.GDRIVE);
        openSettings();
        // Replaced only after openSettings, because the handler needs the activity; the string
        // must match SyncHandler's field name.
        setField(SyncHandler.getInstance(), "cloudStorageHandler", new GDriveHandler(activity) {
            @Override
            public void sync(String startDirectory) {
            }
        });
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // A negative type clears the active network; TYPE_MOBILE or TYPE_WIFI gives a connected
        // network of that type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private String dialogMessage() {
        // Reads the subtitle of the most recently shown dialog, so a dialog must already be up.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_subtitle)).getText().toString();
    }

    @Test
    public void wifiSwitchShowsAndStoresTheSetting() {
        // Stored before opening so the switch's first state comes from preferences.
        PrefManager.getInstance().addToPreferences(PrefManager.SETTINGS_WIFI, true);
        openSettings();
        assertTrue(((CompoundButton) text(R.id.settings_wifi_sw)).isChecked());

        click(settings.findViewById(R.id.settings_wifi_sw));
        // The default true means a false result can only come from a value stored by the toggle.
        assertFalse(PrefManager.getInstance().getBooleanFromPreferences(PrefManager.SETTINGS_WIFI, true));
    }

    @Test
    public void syncNeedsANetworkAndWifiWhenWifiOnlyIsOn() throws Exception {
        // With no active network the sync button answers with a dialog instead of syncing.
        openSettingsWithDrive(-1);
        click(settings.findViewById(R.id.settings_sync_btn));
        assertEquals(activity.getString(R.string.settings_no_network_connection_available), dialogMessage());

        // Builds a second activity in the same test; the settings field now points at its screen.
        openSettingsWithDrive(ConnectivityManager.TYPE_MOBILE);
        // With only a mobile connection, the no-wifi message below depends on this toggle turning
        // wifi-only on.
        click(settings.findViewById(R.id.settings_wifi_sw));
        click(settings.findViewById(R.id.settings_sync_btn));
        assertEquals(activity.getString(R.string.settings_no_wifi_connection_available), dialogMessage());
        // No sync was started.
        assertTrue(settings.findViewById(R.id.settings_sync_btn).isEnabled());
        // A last sync date of 0 shows that no sync has finished.
        assertEquals(0, SyncHandler.getInstance().getLastSyncDate());
    }

    @Test
    public void lastSyncDateIsShownAfterASync() throws Exception {
        openSettingsWithDrive(ConnectivityManager.TYPE_MOBILE);
        // Hidden while no sync has been recorded.
        assertEquals(View.GONE, settings.findViewById(R.id.settings_last_sync_container).getVisibility());

        click(settings.findViewById(R.id.settings_sync_btn));
        // The sync result arrives asynchronously, so the test waits until the container becomes
        // visible.
        waitFor(() -> settings.findViewById(R.id.settings_last_sync_container).getVisibility() == View.VISIBLE);
        // The expected text uses the same format resource and the stored timestamp, so it does not
        // depend on the clock.
        String expected = new SimpleDateFormat(activity.getString(R.string.settings_last_sync_date_format))
                .format(new Date(SyncHandler.getInstance().getLastSyncDate()));
        assertEquals(expected, text(R.id.settings_last_sync_date).getText().toString());
        assertTrue(settings.findViewById(R.id.settings_sync_btn).isEnabled());
    }

    @Test
    public void syncEndingWhileTheAppIsAwayFreesTheButton() throws Exception {
        openSettingsWithDrive(ConnectivityManager.TYPE_WIFI);
        // Holds the sync open until completed, keeping the button in its running state.
        CompletableFuture<Void> release = new CompletableFuture<>();
        setField(SyncHandler.getInstance(), "cloudStorageHandler", new GDriveHandler(activity) {
            @Override
            public void sync(String startDirectory) {
                // Blocks the thread that runs the sync; the click has already returned.
                release.join();
            }
        });
        View syncBtn = settings.findViewById(R.id.settings_sync_btn);
        click(syncBtn);
        // The button stays disabled while a sync is running.
        assertFalse(syncBtn.isEnabled());

        // Sends the app to the background before the sync ends, so completion arrives while the
        // screen is stopped.
        controller.pause().stop();
        release.complete(null);
        waitFor(() -> SyncHandler.getInstance().getLastSyncDate() != 0);
        // On return the button must be enabled again from the sync state, not from a callback that
        // ran while stopped.
        controller.start().resume();
        assertTrue(syncBtn.isEnabled());
    }

    @Test
    public void docxToggleMakesUploadsSendDocx() throws Throwable {
        DocumentFixtures.signUp();

        openSettings();
        // Turns on the docx output setting that the upload below must pick up.
        click(settings.findViewById(R.id.settings_doc_btn));

        // The page named in createDocument must exist in the files directory; its three bytes only
        // need to be present.
        try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "page.jpg"))) {
            out.write(new byte[]{1, 2, 3});
        }
        Document doc = Document.getById(new DocumentManager(activity).createDocument(Collections.singletonList("page.jpg")));
        assertTrue(DocumentManager.upload(doc));
        // The job is done after a few polls.
        for (int poll = 0; !DocumentManager.download(doc.token, doc); poll++) {
            assertTrue(poll < 5);
        }
        // The result file name takes the document uid plus the docx extension.
        assertEquals(doc.uid + ".docx", doc.rtffilename);
    }

    @Test
    public void showsUsernameAndVersion() {
        PrefManager.getInstance().addToPreferences(PrefManager.USERNAME, "anna");
        openSettings();
        assertEquals("anna", text(R.id.settings_username).getText().toString());
        // The about label embeds the version name with the version code in parentheses.
        assertEquals(activity.getString(R.string.settings_about, "1.2.0(12)"), text(R.id.settings_about_lbl).getText().toString());
    }

    @Test
    public void trialLabelShowsTheRemainingDays() throws Exception {
        openSettings();
        // With no trial product the label is empty.
        assertEquals("", text(R.id.settings_trial_lbl).getText().toString());

        // Epoch seconds for ten days ahead plus one hour: 864000 + 3600 = 867600 seconds, so
        // rounding down still gives 10 days while the test runs.
        long tenDays = System.currentTimeMillis() / 1000 + 10 * 86400 + 3600;
        List<Product> products = new ArrayList<>();
        products.add(new Gson().fromJson("{\"id\":\"DOCULEXPROBA-NG\",\"validTo\":" + tenDays + "}", Product.class));
        // The activity's product list is replaced, then the screen is left and reopened so the
        // fragment reads the trial product.
        setField(activity, "doculexProducts", products);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        click(activity.findViewById(R.id.main_setting_btn));
        // The plural string is formatted with a float day count, here 10.0f.
        assertEquals(activity.getString(R.string.settings_trial_label_plural, 10.0f), text(R.id.settings_trial_lbl).getText().toString());
    }

    @Test
    public void showsTheSelectedCloudStorage() throws Exception {
        openSettings();
        // With no cloud storage chosen the label is empty and the sync button is gone.
        assertEquals("", text(R.id.settings_cloud_current_lbl).getText().toString());
        assertEquals(View.GONE, settings.findViewById(R.id.settings_sync_btn).getVisibility());

        openSettingsWithDrive(ConnectivityManager.TYPE_WIFI);
        assertEquals(activity.getString(R.string.cloudsettings_googledrive), text(R.id.settings_cloud_current_lbl).getText().toString());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_sync_btn).getVisibility());
    }

    @Test
    public void logoutClearsCredentialsAndOpensLogin() {
        // Stored credentials that logout must clear.
        PrefManager.getInstance().setToken("token");
        PrefManager.getInstance().addToPreferences(PrefManager.USERNAME, "anna");
        PrefManager.getInstance().addToPreferences(PrefManager.PASSWORD, "secret");
        openSettings();
        click(settings.findViewById(R.id.settings_logout_btn));

        assertNull(ApiService.getInstance().getCurrentToken());
        assertNull(PrefManager.getInstance().getUsername());
        assertNull(PrefManager.getInstance().getPassword());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Logout finishes the main activity after starting login.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void termsPrivacyAndFeedbackOpenTheirApps() {
        openSettings();
        click(settings.findViewById(R.id.settings_tos_container));
        assertEquals(Uri.parse("https://shop.publisher.example/content/terms"), shadowOf(activity).getNextStartedActivity().getData());
        click(settings.findViewById(R.id.settings_privacy_container));
        assertEquals(Uri.parse("https://support.publisher.example/download/privacy_policy.pdf"), shadowOf(activity).getNextStartedActivity().getData());

        // No mail app: nothing is started.
        click(settings.findViewById(R.id.settings_feedback_container));
        // No activity resolves a mailto SENDTO intent yet, so the feedback click starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        // Registers a compose activity for the mailto intent so the next click can resolve it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        click(settings.findViewById(R.id.settings_feedback_container));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{activity.getString(R.string.settings_feedback_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void addressAnswerAfterLeavingSettingsIsStillShown() throws Exception {
        openSettings();
        // Clicked without idling, so the address request is still pending when the screen is left.
        settings.findViewById(R.id.settings_month_container).performClick();
        activity.onBackPressed();
        // Runs the back navigation at once, so the settings fragment is gone before the answer
        // arrives.
        activity.getSupportFragmentManager().executePendingTransactions();
        // Not logged in, so the server refuses the address.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(activity.getString(R.string.general_address_error), dialogMessage());
    }

    @Test
    public void cloudSettingsEntryOpensCloudSettings() {
        openSettings();
        click(settings.findViewById(R.id.settings_cloud_btn));
        // The cloud entry replaces the settings fragment in the same container.
        assertTrue(shown() instanceof CloudSettingsFragment);
    }
}
