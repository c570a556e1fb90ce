/*
 * Application class that, at startup, sends Timber errors to crash reporting, creates one job
 * queue reachable statically, and initialises the analytics singleton with the application
 * context.
 */
package hu.sytalin.doculex;

import android.util.Log;

import com.alvetor.basestarter.BaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.path.android.jobqueue.JobManager;

import hu.sytalin.doculex.bl.AnalyticsHandler;

import timber.log.Timber;

public class App extends BaseApp {

    /**
     * Null until onCreate has run, so getJobManager returns null before that.
     */
    private static JobManager jobManager;

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.plant(new CrashlyticsTree());
        jobManager = new JobManager(getApplicationContext());
        AnalyticsHandler.getInstance().init(getApplicationContext());
    }

    public static JobManager getJobManager() {
        return jobManager;
    }

    public static class CrashlyticsTree extends Timber.Tree {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            // Only ERROR and ASSERT priorities get past this check.
            if (priority == Log.VERBOSE || priority == Log.DEBUG
                    || priority == Log.INFO || priority == Log.WARN) {
                return;
            }

            // Messages without a throwable are dropped; only the exception itself is recorded.
            if (t != null) {
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        }
    }
}
