/*
 * Runs Google sign-in for Drive access. The constructor restores the cached account name from
 * preferences and builds a client that asks for email and the DRIVE_FILE scope. connectAndLogin
 * launches the sign-in activity, and the host activity must pass its result to onActivityResult.
 * onActivityResult then records the account name and posts a completed or failed event on the
 * EventBus. The name is kept both in memory and in preferences, and logout clears both before
 * signing the client out.
 */
package hu.sytalin.doculex.bl.sync.gdrive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.alvetor.basestarter.bl.PrefManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.api.services.drive.DriveScopes;

import hu.sytalin.doculex.bl.sync.SyncHandler;
import hu.sytalin.doculex.bo.event.CloudLogInCompletedEvent;
import hu.sytalin.doculex.bo.event.CloudLogInFailedEvent;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class GoogleSignInHandler {
    /**
     * When a result arrives with this code and RESULT_OK, onActivityResult restarts the sign-in
     * flow.
     */
    private static final int REQUEST_CODE_RESOLUTION = 1;
    /**
     * Attached to the sign-in intent. onActivityResult parses only the results that carry this
     * code.
     */
    private static final int REQUEST_CODE_SIGN_IN = 6752;

    private final GoogleSignInClient googleSignInClient;
    private final FragmentActivity activity;
    /**
     * Display name of the signed-in account, or null. It starts from preferences, so it outlives
     * the activity.
     */
    private String accountName;

    public GoogleSignInHandler(FragmentActivity activity) {
        this.activity = activity;
        accountName = PrefManager.getInstance().getStringFromPreferences(PrefManager.GDRIVE_ACCOUNT_NAME, null);

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        // Authorize access to Google Drive.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                        .build();

        googleSignInClient = GoogleSignIn.getClient(activity, signInOptions);
    }

    public void connectAndLogin() {
        // Start the sign-in flow.
        activity.startActivityForResult(googleSignInClient.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A requestCode of 1 with RESULT_OK relaunches sign-in, while 1 with a cancel is ignored.
        // A requestCode of 6752 is parsed whatever the resultCode is, so a cancelled sign-in still
        // reaches handleSignInResult and posts the failure event.
        if (requestCode == REQUEST_CODE_RESOLUTION && resultCode == Activity.RESULT_OK) {
            connectAndLogin();
        } else {


            if (requestCode == REQUEST_CODE_SIGN_IN) {
                handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
            }
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled; that branch
            // posts the failed event.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            // Stores the display name rather than the email address, even though email is
            // requested.
            accountName = account.getDisplayName();
            PrefManager.getInstance().setGoogleAccountName(accountName);
            EventBus.getDefault().post(new CloudLogInCompletedEvent(SyncHandler.GDRIVE));
        } catch (ApiException e) {
            // Clearing the stored name as well keeps an earlier account's name from showing after
            // the failure.
            accountName = null;
            PrefManager.getInstance().setGoogleAccountName(accountName);
            EventBus.getDefault().post(new CloudLogInFailedEvent());
            // The ApiException status code indicates the detailed failure reason.
            Timber.w("signInResult:failed code=%s", e.getStatusCode());
        }
    }

    public void logout() {
        PrefManager.getInstance().setGoogleAccountName(null);
        accountName = null;
        if (googleSignInClient != null) {
            // The Task returned by signOut isn't awaited, so this method returns before sign-out
            // has finished.
            googleSignInClient.signOut();
        }
    }

    public String getAccountName() {
        return accountName;
    }

    public GoogleSignInClient getGoogleApi() {
        return googleSignInClient;
    }

    /**
     * The activity serves as the Context that GDriveHandler uses to build the credential and look
     * up the last signed-in account.
     */
    public Context getContext() {
        return activity;
    }

}
