/*
 * STAND-IN for Firebase Analytics (com.google.firebase:firebase-analytics is not available to this
 * build). Written from its caller bl/AnalyticsHandler: getInstance(Context) and
 * logEvent(String, Bundle) only. Nothing is sent anywhere: each event is written to the Android
 * log (tag "FirebaseAnalytics", level INFO) as "logEvent name {key=value, ...}"; tests can read it
 * through Robolectric's ShadowLog.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    public void logEvent(String name, Bundle params) {
        StringBuilder event = new StringBuilder(name);
        event.append(" {");
        if (params != null) {
            boolean first = true;
            for (String key : params.keySet()) {
                if (!first) event.append(", ");
                event.append(key).append('=').append(params.get(key));
                first = false;
            }
        }
        event.append('}');
        Log.i(TAG, "logEvent " + event);
    }
}
