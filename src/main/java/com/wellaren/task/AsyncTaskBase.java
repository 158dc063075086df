/*
 * Runs a task's work off the main thread and its completion on it. execute calls onPreExecute on
 * the calling thread, then starts a new thread for doInBackground. The result is posted to the
 * main looper, where status turns FINISHED and onPostExecute receives it. Each call to execute
 * starts its own thread.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs {@link #doInBackground()} on its own thread, between {@link #onPreExecute()} and
 * {@link #onPostExecute(Object)} on the main thread.
 */
public abstract class AsyncTaskBase {

    public enum TaskStatus {
        PENDING, RUNNING, FINISHED
    }

    /**
     * Written on the calling thread and on the main thread, and readable from any thread.
     */
    public volatile TaskStatus status = TaskStatus.PENDING;

    protected abstract void onPreExecute();

    protected abstract Object doInBackground();

    protected abstract void onPostExecute(Object result);

    protected abstract void onCancelled();

    public final void execute() {
        status = TaskStatus.RUNNING;
        // Runs before the thread starts and on the caller's thread, so it is on the main thread
        // only when execute is called there.
        onPreExecute();
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                final Object result = doInBackground();
                mainThread.post(new Runnable() {
                    public void run() {
                        // Set just before onPostExecute, so the callback already sees FINISHED.
                        status = TaskStatus.FINISHED;
                        onPostExecute(result);
                    }
                });
            }
        }).start();
    }
}
