package us.syvitro.async;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * One-shot background job: doInBackground runs on the given executor, onPostExecute then gets
 * its result on the main thread.
 */
public abstract class BackgroundTask extends AsyncTask<Void, Void, Object> {

    /**
     * Shared pool the app's background jobs run on.
     */
    public static final Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;

    @Override
    protected final Object doInBackground(Void... params) {
        return doInBackground();
    }

    protected abstract Object doInBackground();

    public final void execute(Executor executor) {
        executeOnExecutor(executor);
    }
}
