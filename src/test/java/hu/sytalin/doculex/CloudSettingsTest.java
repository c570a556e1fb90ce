/*
 * Exercises the cloud storage settings page of MainActivity for Google Drive and Dropbox. Each
 * test opens the page through the settings buttons and answers the outside sign-in by handing a
 * result back to the activity. It then checks the selected state, the signed-in label and what
 * PrefManager stores; tapping a selected service signs it out and sets the stored cloud storage to
 * 0. The after-hook stops the Dropbox server and clears its URL property and the static
 * AuthActivity result.
 */
package hu.sytalin.doculex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alvetor.basestarter.bl.PrefManager;
import com.dropbox.core.android.AuthActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;

import hu.sytalin.doculex.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.DropboxServer;
import standin.PlayServicesSignIn;

/**
 * Cloud settings: signing in to and out of Google Drive and Dropbox from their buttons.
 */
public class CloudSettingsTest extends AppTest {

    /**
     * Set only by the Dropbox test and null otherwise, which is why the cleanup checks it.
     */
    private DropboxServer dropbox;

    /**
     * Runs after every test, including those that never start a Dropbox server;
     * AuthActivity.result is static and would otherwise carry a token into the next test.
     */
    @After
    public void stopServer() {
        if (dropbox != null) dropbox.stop();
        System.clearProperty("doculex.dropbox.url");
        AuthActivity.result = null;
    }

    @Test
    public void googleDriveSignInMarksItSelectedAndTappingAgainSignsOut() throws Exception {
        ActivityController<MainActivity> controller = openCloudSettings();
        MainActivity activity = controller.get();
        googleSignIn(activity, true);

        assertTrue(activity.findViewById(R.id.settings_cloud_gdrive).isSelected());
        assertEquals("Bejelentkezve: Anna Kovacs", text(activity, R.id.cloud_settings_gdrive_user));

        // Drains the main looper before tapping again, so the second tap acts on the settled
        // signed-in state and signs out.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.settings_cloud_gdrive_container).performClick();
        assertFalse(activity.findViewById(R.id.settings_cloud_gdrive).isSelected());
        assertEquals(View.GONE, activity.findViewById(R.id.cloud_settings_gdrive_user).getVisibility());
        assertEquals(0, PrefManager.getInstance().getCloudStorage());
        assertNull(PrefManager.getInstance().getStringFromPreferences(PrefManager.GDRIVE_ACCOUNT_NAME, null));
    }

    @Test
    public void failedSignInsLeaveNoServiceShownOrStored() throws Exception {
        ActivityController<MainActivity> controller = openCloudSettings();
        MainActivity activity = controller.get();
        googleSignIn(activity, true);
        shadowOf(Looper.getMainLooper()).idle();
        // Dropbox sign-in abandoned: no token when the app resumes.
        activity.findViewById(R.id.settings_cloud_dropbox_container).performClick();
        // Resuming with no Dropbox result leaves neither service selected; the earlier Google
        // Drive sign-in is no longer shown either.
        controller.pause().resume();
        assertFalse(activity.findViewById(R.id.settings_cloud_gdrive).isSelected());
        assertEquals(View.GONE, activity.findViewById(R.id.cloud_settings_gdrive_user).getVisibility());

        // A cancelled Google sign-in must not mark Drive selected or store a cloud storage choice.
        googleSignIn(activity, false);
        assertFalse(activity.findViewById(R.id.settings_cloud_gdrive).isSelected());
        assertEquals(0, PrefManager.getInstance().getCloudStorage());
    }

    @Test
    public void dropboxSignInMarksItSelectedWithTheAccountAndTappingAgainSignsOut() throws Exception {
        dropbox = DropboxServer.start("token-1", "anna@example.com");
        System.setProperty("doculex.dropbox.url", dropbox.url);
        ActivityController<MainActivity> controller = openCloudSettings();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.settings_cloud_dropbox_container).performClick();
        // Tapping Dropbox hands off to the Dropbox SDK's AuthActivity instead of signing in
        // directly.
        assertEquals(AuthActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The Dropbox sign-in activity leaves its result where Auth reads it; then the app resumes.
        AuthActivity.result = new Intent().putExtra("ACCESS_TOKEN", "oauth2:")
                .putExtra("ACCESS_SECRET", "token-1").putExtra("UID", "1");
        // On resume the app picks up the token from AuthActivity.result and fetches the account on
        // another thread, so the label is waited for rather than checked at once.
        controller.pause().resume();
        waitFor(() -> text(activity, R.id.cloud_settings_dropbox_user).equals("Bejelentkezve: anna@example.com"));
        assertTrue(activity.findViewById(R.id.settings_cloud_dropbox).isSelected());

        activity.findViewById(R.id.settings_cloud_dropbox_container).performClick();
        assertFalse(activity.findViewById(R.id.settings_cloud_dropbox).isSelected());
        assertEquals(0, PrefManager.getInstance().getCloudStorage());
        assertNull(PrefManager.getInstance().getStringFromPreferences(PrefManager.DROPBOX_TOKEN, null));
    }

    /**
     * Each click brings in a new settings page asynchronously, so each next button is waited for
     * before it is clicked; the returned controller lets tests pause and resume the activity.
     */
    private ActivityController<MainActivity> openCloudSettings() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.main_setting_btn).performClick();
        waitFor(() -> controller.get().findViewById(R.id.settings_cloud_btn) != null);
        controller.get().findViewById(R.id.settings_cloud_btn).performClick();
        waitFor(() -> controller.get().findViewById(R.id.settings_cloud_gdrive_container) != null);
        return controller;
    }

    /**
     * Taps Google Drive; Play services answers the sign-in activity with the signed-in account, or
     * as cancelled.
     */
    private static void googleSignIn(Activity activity, boolean signedIn) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.settings_cloud_gdrive_container).performClick();
        // The Drive tap starts a sign-in activity for a result; its intent is answered directly
        // through the shadow, either with RESULT_OK and an account or with RESULT_CANCELED and a
        // cancelled status.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, signedIn ? Activity.RESULT_OK : Activity.RESULT_CANCELED, signedIn
                ? PlayServicesSignIn.signIn(activity, "anna@example.com", "Anna Kovacs")
                : new Intent().putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
    }

    /**
     * Reads the current text as a String; the id must belong to a TextView or the cast fails.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
