/*
 * Covers the sign-up form reached from LoginActivity's sign-up link. A new user is registered,
 * logged in and sent to MainActivity with credentials stored, and a taken username gets its own
 * error message. The password visibility button switches the input type back and forth, and the
 * privacy label opens the policy page. registerScreen and register hold the shared steps of
 * opening and filling the form.
 */
package hu.sytalin.doculex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import com.alvetor.basestarter.bl.PrefManager;

import hu.sytalin.doculex.bl.ApiService;
import hu.sytalin.doculex.ui.LoginActivity;
import hu.sytalin.doculex.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Issue 6: registration from the login screen's sign-up link.
 */
public class RegisterTest extends AppTest {

    private static LoginActivity registerScreen() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.login_signup).performClick();
        // Drains the main looper so the form's views exist before the tests look them up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void register(LoginActivity activity, String user, String email) {
        ((EditText) activity.findViewById(R.id.register_main_user)).setText(user);
        ((EditText) activity.findViewById(R.id.register_main_password)).setText("pw");
        ((EditText) activity.findViewById(R.id.register_main_firstname)).setText("Anna");
        ((EditText) activity.findViewById(R.id.register_main_lastname)).setText("Kiss");
        ((EditText) activity.findViewById(R.id.register_main_email)).setText(email);
        activity.findViewById(R.id.register_main_register).performClick();
    }

    @Test
    public void newUserIsRegisteredLoggedInAndRemembered() throws Exception {
        // The nanoTime suffix keeps the name unused on the server, which is started once and keeps
        // its accounts across tests.
        String user = "user" + System.nanoTime();
        LoginActivity activity = registerScreen();
        register(activity, user, user + "@example.org");
        assertEquals(MainActivity.class.getName(), LoginTest.nextStarted(activity).getComponent().getClassName());
        assertNotNull(ApiService.getInstance().getCurrentToken());
        assertEquals(user, PrefManager.getInstance().getUsername());
        assertEquals("pw", PrefManager.getInstance().getPassword());
    }

    @Test
    public void takenUserNameShowsItsOwnMessage() throws Exception {
        LoginActivity activity = registerScreen();
        // newAccount takes the name first; the email is made distinct so only the duplicate name
        // can cause the refusal.
        register(activity, newAccount("pw"), "other" + System.nanoTime() + "@example.org");
        assertEquals(activity.getString(R.string.registration_error_code16), LoginTest.dialogMessage());
    }

    @Test
    public void passwordVisibilityToggles() {
        LoginActivity activity = registerScreen();
        EditText password = activity.findViewById(R.id.register_main_password);
        activity.findViewById(R.id.register_password_visibility).performClick();
        // The first tap shows the password as plain text; the second restores the password
        // variation.
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        activity.findViewById(R.id.register_password_visibility).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }

    @Test
    public void privacyLabelOpensThePolicy() {
        LoginActivity activity = registerScreen();
        activity.findViewById(R.id.register_main_tos).performClick();
        // Only the data URI of the started view intent is compared.
        assertEquals(Uri.parse("http://www.publisher.example/app/adatvedelem"), shadowOf(activity).getNextStartedActivity().getData());
    }
}
