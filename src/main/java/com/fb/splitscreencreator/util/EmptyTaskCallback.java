/*
 * No-op BackgroundTask.Callback that lets a subclass override only the steps it needs.
 */
package com.fb.splitscreencreator.util;

public class EmptyTaskCallback<Params, Result> implements com.fb.companion.task.BackgroundTask.Callback<Params, Result> {
    public void onCancel() {
    }

    /**
     * Returns null unless overridden.
     */
    public Result compute(Params params) {
        return null;
    }

    public void onError(Exception exception) {
    }

    public void onResult(Result result) {
    }

    public void onStart() {
    }
}
