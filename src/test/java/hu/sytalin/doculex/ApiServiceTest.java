/*
 * Checks ApiService's session handling against the local backend server started by AppTest: an
 * expired token is replaced by a fresh login with the username and password stored in preferences,
 * and relogin fails when none are stored.
 */
package hu.sytalin.doculex;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alvetor.basestarter.bl.PrefManager;

import hu.sytalin.doculex.bl.ApiService;
import hu.sytalin.doculex.bo.FailedLoginException;

import org.junit.Test;

/**
 * Issue 6: the session rules the jobs rest on.
 */
public class ApiServiceTest extends AppTest {

    @Test
    public void expiredTokenIsRenewedWithTheStoredCredentials() throws Throwable {
        String user = newAccount("pw");
        PrefManager.getInstance().addToPreferences("USERNAME", user);
        PrefManager.getInstance().addToPreferences("PASSWORD", "pw");
        ApiService api = ApiService.getInstance();
        api.loginAndStoreToken(user, "pw");
        String old = api.getCurrentToken();
        // Makes the server treat the issued token as expired, so the check below has to log in
        // again instead of keeping the old token.
        server.expireTokens();

        api.checkTokenWithRelogin(false);
        assertNotEquals(old, api.getCurrentToken());
        assertTrue(api.getUserAddress().isSuccessful());
    }

    @Test
    public void reloginWithoutStoredCredentialsFails() {
        assertThrows(FailedLoginException.class, () -> ApiService.getInstance().relogin());
    }
}
