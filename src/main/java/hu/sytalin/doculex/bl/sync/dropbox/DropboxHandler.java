/*
 * Connects the app to Dropbox, keeps the OAuth access token in preferences, builds the Dropbox
 * client and passes sync work to DropboxSyncService. With no stored token, connectAndLogin starts
 * the OAuth flow. onResume then runs initClient, which takes the token from the finished flow,
 * saves it, builds an OkHttp-backed client and a DropboxOperation, and posts a login-completed or
 * login-failed event. setAccountName and sync dereference the client, so initClient must have
 * succeeded first. logout clears the stored token, the in-memory token and the auth result.
 */
package hu.sytalin.doculex.bl.sync.dropbox;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.FullAccount;
import com.alvetor.basestarter.BaseApp;
import com.alvetor.basestarter.bl.PrefManager;

import hu.sytalin.doculex.R;
import hu.sytalin.doculex.bl.sync.CloudStorageHandler;
import hu.sytalin.doculex.bl.sync.SyncException;
import hu.sytalin.doculex.bl.sync.SyncHandler;
import hu.sytalin.doculex.bo.event.CloudLogInCompletedEvent;
import hu.sytalin.doculex.bo.event.CloudLogInFailedEvent;

import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class DropboxHandler extends CloudStorageHandler {
    /**
     * Preference key under which PrefManager keeps the Dropbox last-sync timestamp.
     */
    private static final String LAST_SYNC_DATE = "DROPBOX_LAST_SYNC_DATE";
    /**
     * Read once when the handler is created; null means no Dropbox session is stored.
     */
    private String accessToken = PrefManager.getInstance().getStringFromPreferences(PrefManager.DROPBOX_TOKEN, null);
    private DbxClientV2 client;
    private DropboxOperation operation;

    @Override
    public void connectAndLogin(Activity activity) {

        // The OAuth flow leaves its result for Auth.getOAuth2Token, which initClient reads later.
        if (isAccessTokenMissing()) {
            Auth.startOAuth2Authentication(activity, activity.getString(R.string.dropbox_api_key));

        } else {
            initClient();
        }
    }

    @Override
    public void logout() {
        PrefManager.getInstance().setDropboxToken(null);
        accessToken = null;
        // Clearing the stored auth result keeps a later initClient from picking up the previous
        // sign-in's token through Auth.getOAuth2Token.
        AuthActivity.result = null;
        accountName = null;
    }

    @Override
    public void setAccountName(final TextView textView) {

        // The email is cached after the first lookup, so later calls set the text without a
        // network request; the lookup needs the client built by initClient.
        if (accountName == null) {
            new GetCurrentAccountTask(client.users(), new GetCurrentAccountTask.Callback() {
                @Override
                public void onComplete(FullAccount result) {
                    accountName = result.getEmail();

                    textView.setText(BaseApp.getContext().getString(R.string.cloudsettings_signed_in_as_text, accountName));
                    textView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(Exception e) {
                    Timber.e(e, "onError: ");
                }
            }).execute();
        } else {
            textView.setText(BaseApp.getContext().getString(R.string.cloudsettings_signed_in_as_text, accountName));
            textView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onResume() {
        return initClient();
    }

    @Override
    public void setLastSyncDate() {
        PrefManager.getInstance().setLastSync(LAST_SYNC_DATE);
    }

    @Override
    public long getLastSyncDate() {
        return PrefManager.getInstance().getLastSync(LAST_SYNC_DATE);
    }

    /**
     * Returns false and posts CloudLogInFailedEvent when neither preferences nor the OAuth result
     * supply a token. Otherwise it builds a new client and operation on each call.
     */
    private boolean initClient() {
        if (isAccessTokenMissing()) {
            accessToken = Auth.getOAuth2Token();
            PrefManager.getInstance().setDropboxToken(accessToken);
            if (accessToken == null) {
                EventBus.getDefault().post(new CloudLogInFailedEvent());
                return false;
            }
        }
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Only request/response lines; headers would expose the access token
        logging.level(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder().addInterceptor(logging);
        // Dropbox's own hosts are used unless the system property doculex.dropbox.url names another
        // server (for example http://127.0.0.1:8080); every request then goes to that server.
        final HttpUrl server = HttpUrl.parse(System.getProperty("doculex.dropbox.url", ""));
        // HttpUrl.parse returns null for the empty default or an unparsable value, so the rewrite
        // interceptor is added only when the property holds a valid http or https URL.
        if (server != null) {
            httpClient.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .url(chain.request().url().newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build())
                    .build()));
        }

        // The app name is sent as the client identifier, and the device locale is passed along for
        // localized responses.
        DbxRequestConfig config = DbxRequestConfig.newBuilder(BaseApp.getAppString(R.string.app_name))
                .withUserLocale(Locale.getDefault().toString())
                .withHttpRequestor(new OkHttp3Requestor(httpClient.build()))
                .build();

        client = new DbxClientV2(config, accessToken);
        // The operation shares this client, so both are replaced together on every successful
        // initClient.
        operation = new DropboxOperation(client);
        EventBus.getDefault().post(new CloudLogInCompletedEvent(SyncHandler.DROPBOX));
        return true;
    }

    private boolean isAccessTokenMissing() {
        return accessToken == null;
    }


    @Override
    public void sync(String subDirectory) throws SyncException {
        // A new service per call starts with empty upload and download lists.
        new DropboxSyncService(client, operation).sync(subDirectory);
    }
}
