/*
 * Stores the view with id ratingBar, found in the source view as a required RatingBar, in
 * EvaluateVideoDialogFragment's ratingBar field, and nulls it on unbind. The first unbind drops
 * the target, so a second call throws IllegalStateException.
 */
package com.norsavio.online.fragments;

import android.view.View;
import android.widget.RatingBar;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norsavio.online.R;

public class EvaluateVideoDialogFragment_ViewBinding implements Unbinder {
    private EvaluateVideoDialogFragment target;

    @UiThread
    public EvaluateVideoDialogFragment_ViewBinding(EvaluateVideoDialogFragment target, View source) {
        this.target = target;

        target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'ratingBar'", RatingBar.class);
    }

    @Override
    public void unbind() {
        EvaluateVideoDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ratingBar = null;
    }
}
