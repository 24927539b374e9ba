// Stand-in for Tasks of Google Play services' Tasks API (com.google.android.gms:play-services-tasks),
// written for this project: Google's libraries are not used here because their services can't be reached.
// The Firebase stand-ins work out their answers at once, so a task that is already complete is all they need.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/** Factory for tasks. */
public final class Tasks {

    private Tasks() {
    }

    /** Returns a task that has already succeeded with the given result. */
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new CompletedTask<>(result);
    }

    private static final class CompletedTask<TResult> extends Task<TResult> {

        private final TResult result;

        CompletedTask(TResult result) {
            this.result = result;
        }

        @Override
        public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(result);
                }
            });
            return this;
        }
    }
}
