// Stand-in for OnSuccessListener of Google Play services' Tasks API (com.google.android.gms:play-services-tasks),
// written for this project: Google's libraries are not used here because their services can't be reached.
package com.google.android.gms.tasks;

/** Receives the result of a Task that completed successfully. */
public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}
