/*
 * Callback whose steps all do nothing, with compute returning null, except onError, which logs the
 * exception message under the AsyncTaskError tag.
 */
package com.fb.companion.task;

import android.util.Log;

public class DefaultCallback <T,Y> implements BackgroundTask.Callback<T,Y> {
    @Override
    public Y compute(T param) {
        return null;
    }

    @Override
    public void onResult(Y result) {

    }

    @Override
    public void onError(Exception ex) {
        Log.e("AsyncTaskError",""+ex.getMessage());
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onCancel() {

    }
}
