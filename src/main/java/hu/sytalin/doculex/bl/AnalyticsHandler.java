/*
 * Sends named analytics events to Firebase for user actions such as document edits, picture
 * selection, notes, sync and cloud login. A single eagerly created instance holds the
 * FirebaseAnalytics handle. That handle stays null until init runs, so init must be called before
 * any send method or the send throws NullPointerException. Most events carry an empty Bundle, and
 * the rest add one or two parameters.
 */
package hu.sytalin.doculex.bl;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import hu.sytalin.doculex.bl.sync.SyncHandler;

/**
 * Handles all manual analytics events
 */
public class AnalyticsHandler {
    private FirebaseAnalytics firebaseInstance;
    private static AnalyticsHandler instance = new AnalyticsHandler();

    public static AnalyticsHandler getInstance() {
        return instance;
    }

    /**
     * Needs a Context to obtain the FirebaseAnalytics instance, and calling it again replaces the
     * handle.
     */
    public void init(Context context) {
        firebaseInstance = FirebaseAnalytics.getInstance(context);
    }

    public void sendDocumentDeleted() {
        firebaseInstance.logEvent("document_deleted", new Bundle());
    }

    public void sendPicSelectedFromGallery() {
        firebaseInstance.logEvent("picture_selected_gallery", new Bundle());
    }

    public void sendManualPictureTaken() {
        firebaseInstance.logEvent("picture_selected_camera", new Bundle());
    }

    public void sendNewDocument() {
        firebaseInstance.logEvent("document_new_clicked", new Bundle());

    }

    public void sendRenamedDocument() {
        firebaseInstance.logEvent("document_rename", new Bundle());
    }

    public void sendReferenceSelected(String itemName) {
        Bundle bundle = new Bundle();
        bundle.putString("item_name", itemName);
        firebaseInstance.logEvent("reference_clicked", bundle);
    }



    /**
     * Only GDRIVE and DROPBOX map to a provider name; any other id is logged as "not available".
     */
    public void sendCloudLoginSuccessful(int id) {
        String item_name = "not available";

        // Switch cases must be compile-time constants, so GDRIVE and DROPBOX are constant ints in
        // SyncHandler.
        switch (id) {
            case SyncHandler.GDRIVE:
                item_name = "google drive";
                break;
            case SyncHandler.DROPBOX:
                item_name = "dropbox";
                break;

        }

        Bundle bundle = new Bundle();
        bundle.putString("item_name", item_name);
        firebaseInstance.logEvent("cloud_login_success", bundle);
    }

    public void sendCloudLoginFailed() {
        firebaseInstance.logEvent("cloud_login_failed", new Bundle());
    }

    public void sendNoteClicked() {
        firebaseInstance.logEvent("note_clicked", new Bundle());
    }

    public void sendNoteCharacterCount(String item_id, int characterCount) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", item_id);
        // The count goes in as an int parameter named character next to the item id, so one event
        // carries both values.
        bundle.putInt("character", characterCount);
        firebaseInstance.logEvent("note_info", bundle);
    }

    public void sendSyncButtonPressed() {
        firebaseInstance.logEvent("sync_clicked", new Bundle());

    }

    public void sendWifiSwitchChanged(boolean state) {
        Bundle bundle = new Bundle();
        String method = "not only wifi";
        // true maps to "only wifi" and false to "not only wifi", both under the method key.
        if (state) method = "only wifi";
        bundle.putString("method", method);
        firebaseInstance.logEvent("wifi_switch_clicked", bundle);
    }

}
