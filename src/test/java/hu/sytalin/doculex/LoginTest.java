/*
 * Logs in through LoginActivity against the local backend and checks where each outcome leads. A
 * valid account without a subscription reaches the expired-product screen with its credentials
 * stored. A wrong password shows the server's message and stores nothing, and an unreachable
 * server shows the general error. dialogMessage and nextStarted wait on the main looper and are
 * shared with other test classes.
 */
package hu.sytalin.doculex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alvetor.basestarter.bl.PrefManager;

import hu.sytalin.doculex.ui.ExpiredProductActivity;
import hu.sytalin.doculex.ui.LoginActivity;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Issue 6: login from the login screen against the account stand-in.
 */
public class LoginTest extends AppTest {

    /**
     * The message of the error dialog shown last, after waiting for one.
     */
    static String dialogMessage() throws Exception {
        // Waits because the login answer arrives on another thread; getLatestDialog then gives the
        // most recent dialog, whose subtitle holds the message.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.dialog_subtitle)).getText().toString();
    }

    static Intent nextStarted(Activity activity) throws Exception {
        // The one-element array lets the lambda keep the intent it polled, since
        // getNextStartedActivity takes it off the queue and a second call would not return it
        // again.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static LoginActivity logIn(String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_username)).setText(user);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_signin_btn).performClick();
        return activity;
    }

    @Test
    public void accountWithoutSubscriptionGetsTheExpiredScreen() throws Exception {
        String user = newAccount("pw");
        LoginActivity activity = logIn(user, "pw");
        // One login at a time; the sign-up link stays usable.
        assertFalse(activity.findViewById(R.id.login_signin_btn).isEnabled());
        assertTrue(activity.findViewById(R.id.login_signup).isEnabled());
        Intent next = nextStarted(activity);
        // The login screen stays under the expired screen, ready for another login.
        assertTrue(activity.findViewById(R.id.login_signin_btn).isEnabled());
        assertTrue(activity.findViewById(R.id.login_signup).isEnabled());
        ExpiredProductActivity expired = Robolectric.buildActivity(ExpiredProductActivity.class, next).setup().get();
        assertEquals(expired.getString(R.string.expired_subtitle, expired.getString(R.string.expired_product_name_none)),
                ((TextView) expired.findViewById(R.id.expired_subtitle)).getText().toString());
        // The credentials are stored even though the account has no subscription.
        assertEquals(user, PrefManager.getInstance().getUsername());
        assertEquals("pw", PrefManager.getInstance().getPassword());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStoresNothing() throws Exception {
        logIn(newAccount("pw"), "wrong");
        assertEquals("Hibás felhasználónév vagy jelszó.", dialogMessage());
        assertNull(PrefManager.getInstance().getUsername());
    }

    @Test
    public void serverDownShowsTheGeneralError() throws Exception {
        // Binding port 0 and then closing the socket yields a local port with nothing listening,
        // so connections to it are refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("doculex.bundle.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        try {
            // Calling resetAppState again creates a fresh ApiService while the property points at
            // the closed port; the finally block restores the URL for later tests.
            resetAppState();
        } finally {
            System.setProperty("doculex.bundle.url", server.url());
        }
        LoginActivity activity = logIn("anyone", "pw");
        assertEquals(activity.getString(R.string.login_general_error_text), dialogMessage());
    }
}
