/*
 * STAND-IN for Firebase Crashlytics (com.google.firebase:firebase-crashlytics is not available to
 * this build). Written from its caller App.CrashlyticsTree: getInstance() and
 * recordException(Throwable) only. Nothing is reported anywhere: each exception is written to the
 * Android log (tag "FirebaseCrashlytics", level ERROR, with its stack trace); tests can read it
 * through Robolectric's ShadowLog.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        if (throwable == null) {
            Log.w(TAG, "recordException called with null");
            return;
        }
        Log.e(TAG, "recordException", throwable);
    }
}
