/*
 * Runs a job off the main thread and reports how it ended. doInBackground wraps the subclass's
 * doWorkInBackground and stores either its result or the caught Exception in a Pair. onPostExecute
 * then calls onFinished, followed by either onException or onSuccess. It skips all three when the
 * task was cancelled.
 */
package com.alvetor.basestarter.async;

import android.os.AsyncTask;
import android.util.Pair;

public abstract class SafeAsyncTask<TParams, TProgress, TResult> extends AsyncTask<TParams, TProgress, Pair<TResult, Exception>> {
    protected abstract TResult doWorkInBackground(TParams... params) throws Exception;

    protected void onSuccess(TResult result) {
    }

    protected void onException(Exception e) {
    }

    protected void onFinished() {
    }

    @Override
    protected final Pair<TResult, Exception> doInBackground(TParams... params) {
        Pair<TResult, Exception> result;
        try {
            result = new Pair<TResult, Exception>(doWorkInBackground(params), null);
        } catch (Exception e) {
            result = new Pair<TResult, Exception>(null, e);
        }
        return result;
    }

    @Override
    protected final void onPostExecute(Pair<TResult, Exception> result) {
        if (!isCancelled()) {
            onFinished();
            // A null second slot means success, so work that returned null still reaches onSuccess
            // with null.
            if (result.second != null) {
                onException(result.second);
            } else {
                onSuccess(result.first);
            }
        }
    }
}
