/*
 * STAND-IN for Permiso (com.greysonparrelli:permiso; the served 0.3.0 needs the pre-androidx
 * support library at run time). Written from its callers (MainFragment, MainActivity): the same
 * calls, doing real runtime-permission requests through androidx.
 *
 * Hook-up asked of an activity: call Permiso.getInstance().setActivity(this) in onCreate and
 * onResume, and forward onRequestPermissionsResult to onRequestPermissionResult.
 *
 * requestPermissions: permissions already granted are answered at once. For the others, if the
 * system says a rationale should be shown, the caller's onRationaleRequested runs first and the
 * system request follows its IOnRationaleProvided.onRationaleProvided(); otherwise the system
 * request (ActivityCompat.requestPermissions) goes out directly. The callback is kept under the
 * request code until the activity forwards the result.
 */
package com.greysonparrelli.permiso;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Permiso {

    /**
     * Request codes stay in the lower 16 bits, as FragmentActivity requires.
     */
    private static final int MAX_REQUEST_CODE = 0xFFFF;
    private static Permiso instance;

    private final Map<Integer, PendingRequest> pendingRequests = new HashMap<>();
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private int lastRequestCode;

    private Permiso() {
    }

    public static synchronized Permiso getInstance() {
        if (instance == null) {
            instance = new Permiso();
        }
        return instance;
    }

    /**
     * The activity that requests go through and rationale dialogs show on.
     */
    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void requestPermissions(IOnPermissionResult callback, String... permissions) {
        Activity activity = requireActivity();
        ResultSet resultSet = new ResultSet(permissions);
        final List<String> missing = new ArrayList<>();
        List<String> needRationale = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                resultSet.grant(permission);
            } else {
                missing.add(permission);
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    needRationale.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            callback.onPermissionResult(resultSet);
            return;
        }
        final PendingRequest request = new PendingRequest(callback, resultSet);
        if (needRationale.isEmpty()) {
            sendRequest(request, missing);
        } else {
            callback.onRationaleRequested(new IOnRationaleProvided() {
                @Override
                public void onRationaleProvided() {
                    sendRequest(request, missing);
                }
            }, needRationale.toArray(new String[0]));
        }
    }

    /**
     * To be called from the activity's onRequestPermissionsResult. Results of requests this class
     * did not send are ignored. An empty result (the request was interrupted) counts as denied.
     */
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        PendingRequest request = pendingRequests.remove(requestCode);
        if (request == null) {
            return;
        }
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                request.resultSet.grant(permissions[i]);
            }
        }
        request.callback.onPermissionResult(request.resultSet);
    }

    /**
     * Shows the rationale in a dialog; when it goes away (button or back) the request goes on. A
     * null buttonText shows the system's "OK".
     */
    public void showRationaleInDialog(String title, String message, String buttonText, final IOnRationaleProvided rationaleCallback) {
        Activity activity = requireActivity();
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText != null ? buttonText : activity.getString(android.R.string.ok), null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        rationaleCallback.onRationaleProvided();
                    }
                })
                .show();
    }

    private void sendRequest(PendingRequest request, List<String> permissions) {
        Activity activity = requireActivity();
        lastRequestCode = lastRequestCode % MAX_REQUEST_CODE + 1;
        pendingRequests.put(lastRequestCode, request);
        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), lastRequestCode);
    }

    private Activity requireActivity() {
        Activity activity = activityRef.get();
        if (activity == null) {
            throw new IllegalStateException("No activity set. Call Permiso.getInstance().setActivity(activity) in onCreate and onResume.");
        }
        return activity;
    }

    public interface IOnPermissionResult {
        void onPermissionResult(ResultSet resultSet);

        /**
         * The system suggests explaining why these permissions are needed. Call
         * callback.onRationaleProvided() once the explanation was shown to go on with the request.
         */
        void onRationaleRequested(IOnRationaleProvided callback, String... permissions);
    }

    public interface IOnRationaleProvided {
        void onRationaleProvided();
    }

    /**
     * Whether each requested permission ended up granted.
     */
    public static class ResultSet {
        private final Map<String, Boolean> results = new LinkedHashMap<>();

        ResultSet(String... permissions) {
            for (String permission : permissions) {
                results.put(permission, false);
            }
        }

        void grant(String permission) {
            results.put(permission, true);
        }

        public boolean isPermissionGranted(String permission) {
            Boolean granted = results.get(permission);
            return granted != null && granted;
        }
    }

    private static class PendingRequest {
        final IOnPermissionResult callback;
        final ResultSet resultSet;

        PendingRequest(IOnPermissionResult callback, ResultSet resultSet) {
            this.callback = callback;
            this.resultSet = resultSet;
        }
    }
}
