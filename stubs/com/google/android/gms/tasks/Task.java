// Stand-in for Task of Google Play services' Tasks API (com.google.android.gms:play-services-tasks),
// written for this project: Google's libraries are not used here because their services can't be reached.
// Only the listener that the app adds is here; tasks are made complete by Tasks.forResult.
package com.google.android.gms.tasks;

/** The result of an asynchronous operation. */
public abstract class Task<TResult> {

    /**
     * Adds a listener that is called on the main thread once the task has succeeded; the call is
     * posted, so it comes after the caller has returned.
     */
    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);
}
