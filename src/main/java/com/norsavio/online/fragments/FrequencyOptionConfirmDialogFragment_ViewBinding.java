/*
 * Binds the three views of FrequencyOptionConfirmDialogFragment: the TextView with id optionText
 * and the buttons with ids back_button and confirm_button are stored in the fragment's fields.
 * unbind nulls them and drops the target, so calling it twice throws IllegalStateException.
 */
package com.norsavio.online.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norsavio.online.R;

public class FrequencyOptionConfirmDialogFragment_ViewBinding implements Unbinder {
    private FrequencyOptionConfirmDialogFragment target;

    @UiThread
    public FrequencyOptionConfirmDialogFragment_ViewBinding(FrequencyOptionConfirmDialogFragment target, View source) {
        this.target = target;

        // Each lookup fails if the id is absent from the layout or the view has another type; the
        // quoted field name is used in that error.
        target.optionTextView = Utils.findRequiredViewAsType(source, R.id.optionText,
                "field 'optionTextView'", TextView.class);
        target.backButton = Utils.findRequiredViewAsType(source, R.id.back_button,
                "field 'backButton'", Button.class);
        target.confirmButton = Utils.findRequiredViewAsType(source, R.id.confirm_button,
                "field 'confirmButton'", Button.class);
    }

    @Override
    public void unbind() {
        FrequencyOptionConfirmDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.optionTextView = null;
        target.backButton = null;
        target.confirmButton = null;
    }
}
