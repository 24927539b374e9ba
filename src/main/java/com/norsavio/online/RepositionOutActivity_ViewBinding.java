/*
 * Connects RepositionOutActivity's bound fields to its layout views and clears them again on
 * unbind. The constructor that takes only the activity searches the window's decor view. Plain
 * View fields use findRequiredView, and typed fields use findRequiredViewAsType, which also checks
 * the view's class.
 */
package com.norsavio.online;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.appyvet.rangebar.RangeBar;

public class RepositionOutActivity_ViewBinding implements Unbinder {
    private RepositionOutActivity target;

    public RepositionOutActivity_ViewBinding(RepositionOutActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public RepositionOutActivity_ViewBinding(RepositionOutActivity target, View source) {
        this.target = target;

        // A required lookup throws when the id is absent from the searched views, and the quoted
        // field name goes into that message.
        target.mToolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        // Two ids come from the release package's R class, matching the annotations on the
        // activity fields.
        target.mCloseButton = Utils.findRequiredViewAsType(source, com.norsavio.online.release.R.id.closeButton, "field 'mCloseButton'", ImageButton.class);
        target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ProgressBar.class);
        target.mContainer = Utils.findRequiredView(source, R.id.container, "field 'mContainer'");
        target.mNoResults = Utils.findRequiredView(source, R.id.noResults, "field 'mNoResults'");
        target.mErrorContainer = Utils.findRequiredView(source, com.norsavio.online.release.R.id.error_container, "field 'mErrorContainer'");
        target.mRepositionMessage = Utils.findRequiredViewAsType(source, R.id.repositionMessage, "field 'mRepositionMessage'", TextView.class);
        target.mClassDays = Utils.findRequiredViewAsType(source, R.id.classDays, "field 'mClassDays'", RecyclerView.class);
        target.mClassEval = Utils.findRequiredViewAsType(source, R.id.classEval, "field 'mClassEval'", TextView.class);
        target.mTimeSeeker = Utils.findRequiredViewAsType(source, R.id.timeSeeker, "field 'mTimeSeeker'", RangeBar.class);
        target.mLocationField = Utils.findRequiredViewAsType(source, R.id.locationField, "field 'mLocationField'", EditText.class);
        target.mConfirmButton = Utils.findRequiredViewAsType(source, R.id.confirm_button, "field 'mConfirmButton'", Button.class);
        target.mEmptyExitButton = Utils.findRequiredViewAsType(source, R.id.emptyExitButton, "field 'mEmptyExitButton'", Button.class);
    }

    @Override
    public void unbind() {
        RepositionOutActivity target = this.target;
        // target is cleared before the fields, so a repeated unbind throws instead of clearing
        // them twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the activity's view fields are null, so code that touches them must run only
        // while the binding is in place.
        target.mToolbar = null;
        target.mCloseButton = null;
        target.mProgress = null;
        target.mContainer = null;
        target.mNoResults = null;
        target.mErrorContainer = null;
        target.mRepositionMessage = null;
        target.mClassDays = null;
        target.mClassEval = null;
        target.mTimeSeeker = null;
        target.mLocationField = null;
        target.mConfirmButton = null;
        target.mEmptyExitButton = null;
    }
}
