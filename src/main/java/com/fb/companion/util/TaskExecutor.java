package com.fb.companion.util;

import android.os.AsyncTask;

public class TaskExecutor {
    /**
     * Runs the task on AsyncTask's thread pool, beside other tasks rather than after them.
     */
    public static void execute(AsyncTask task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
