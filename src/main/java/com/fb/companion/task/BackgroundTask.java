/*
 * Runs a Callback through AsyncTask: onStart before the work, compute on a background thread,
 * onResult afterwards, or onCancel if the task is cancelled. An exception in onStart, compute or
 * onResult sets failed and goes to onError, and every later guarded step is then skipped.
 */
package com.fb.companion.task;

import android.os.AsyncTask;

import com.fb.companion.util.TaskExecutor;

public class BackgroundTask <Params,Result> extends AsyncTask {
    public interface Callback <P,R>{
        public R compute(P param);

        public void onResult(R result);

        public void onError(Exception ex);

        public void onStart();

        public void onCancel();
    }
    private Params param;

    private Result result;

    private boolean failed;

    private Callback<Params,Result> callback;

    public BackgroundTask(Params param,Callback<Params, Result> callback) {
        this.param=param;
        this.callback=callback;
    }

    /**
     * true hands the task to TaskExecutor.execute, and false uses AsyncTask.execute. An AsyncTask
     * runs only once, so start works once per instance.
     */
    public BackgroundTask<Params, Result> start(boolean startInSeparateThread) {
        if (startInSeparateThread) {
            TaskExecutor.execute(this);
        } else {
            this.execute();
        }
        return this;
    }
    /**
     * Runs on the background thread, so an onError called from here also runs there and not on the
     * UI thread.
     */
    protected Void computeResult(Object... params) {


        try {
            if (!failed)
                result = callback.compute(param);
        } catch (Exception e) {
            failed = true;
            callback.onError(e);
        }


        return null;
    }

    /**
     * Skipped when an earlier step failed; the result passed on may be null.
     */
    protected void deliverResult(Void result) {
        try {
            if (!failed)
                callback.onResult(this.result);
        } catch (Exception e) {
            failed = true;
            callback.onError(e);
        }
    }



    @Override
    protected Object doInBackground(Object[] params) {
        return computeResult(params);
    }

    @Override
    protected void onCancelled() {
        // onCancel is not guarded by failed, and its exceptions do not reach onError.
        callback.onCancel();
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((Void)o);
    }

    @Override
    protected void onPreExecute() {
        try {
            if (!failed)
                callback.onStart();
        } catch (Exception e) {
            failed = true;
            callback.onError(e);
        }
    }

}
