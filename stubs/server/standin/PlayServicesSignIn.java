// Stand-in for Google Play services' sign-in, for tests. signIn does what Play services does when
// its sign-in activity succeeds: it stores the account where GoogleSignIn.getLastSignedInAccount
// reads it and returns the result intent that carries it. As a Robolectric shadow of
// GoogleAuthUtil (register it with @Config(shadows = ...)) it gives GoogleAccountCredential the
// access token of the signed-in account, the one token(email) names; other accounts get none.
package standin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Scope;

import java.util.Collections;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleAuthUtil.class)
public class PlayServicesSignIn {

    /** Signs the Google account in with the Drive file scope; returns the sign-in activity's result. */
    public static Intent signIn(Context context, String email, String displayName) {
        GoogleSignInAccount account = GoogleSignInAccount.zaa(email, null, email, displayName, null, null, null, 0L,
                email, Collections.singleton(new Scope("https://www.googleapis.com/auth/drive.file")));
        zbn.zbc(context).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        return new Intent().putExtra("googleSignInAccount", account);
    }

    /** The access token Play services gives the signed-in account. */
    public static String token(String email) {
        return "access-token-of-" + email;
    }

    @Implementation
    protected static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null || !accountName.equals(account.getEmail())) {
            throw new GoogleAuthException("BadUsername");
        }
        return token(accountName);
    }
}
