package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work that blocks, run off the main thread. onPreExecute runs on the caller's thread,
 * doInBackground on one background thread that runs all tasks one after another in the order
 * they were executed, and onPostExecute on the main thread.
 */
public abstract class BackgroundTask {
    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    /**
     * One thread for every task is what keeps them in order. A task that blocks holds up all the
     * tasks queued after it.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Tied to the main looper, so onPostExecute runs on the main thread whichever thread called
     * execute.
     */
    private static final Handler mainThread = new Handler(Looper.getMainLooper());

    public volatile Status status = Status.PENDING;

    public final void execute(Void... params) {
        // No state check: executing the same task twice runs it twice.
        status = Status.RUNNING;
        onPreExecute();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // An exception thrown here skips onPostExecute and leaves status RUNNING, so
                // subclasses catch their own.
                final Object result = doInBackground();
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                        // Set only after onPostExecute, so a status check that sees FINISHED also
                        // sees the updated screen.
                        status = Status.FINISHED;
                    }
                });
            }
        });
    }

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }
}
