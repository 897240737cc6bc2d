// Stand-in for Google Play services' Task: here every task is made finished, with a result or an
// exception; listeners are called on the main looper, as the real tasks call them.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

    private final TResult result;
    private final Exception exception;
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * A finished task: successful when exception is null.
     */
    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public TResult getResult() {
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnSuccessListener(Activity activity, final OnSuccessListener<? super TResult> listener) {
        if (isSuccessful()) {
            main.post(() -> listener.onSuccess(result));
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(Activity activity, final OnFailureListener listener) {
        if (!isSuccessful()) {
            main.post(() -> listener.onFailure(exception));
        }
        return this;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        main.post(() -> listener.onComplete(this));
        return this;
    }
}
