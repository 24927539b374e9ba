/*
 * Connects RepositionActivity's view fields to the views of its layout and clears them again. Each
 * lookup carries the name of the field it fills, so a missing or wrongly typed view fails with
 * that label when binding happens. unbind nulls every field and may be called only once per
 * binding.
 */
package com.norsavio.online;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RepositionActivity_ViewBinding implements Unbinder {
  private RepositionActivity target;

  /**
   * Searches the activity's whole window, so setContentView must already have run.
   */
  public RepositionActivity_ViewBinding(RepositionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * source can be any root view that contains all of these ids.
   */
  public RepositionActivity_ViewBinding(RepositionActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    // closeButton and error_container are resolved from com.norsavio.online.release.R and the rest
    // from this package's R; both id sets must exist in the same view tree.
    target.mCloseButton = Utils.findRequiredViewAsType(source, com.norsavio.online.release.R.id.closeButton, "field 'mCloseButton'", ImageButton.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ProgressBar.class);
    target.mNoResults = Utils.findRequiredView(source, R.id.noResults, "field 'mNoResults'");
    target.mContainer = Utils.findRequiredView(source, R.id.container, "field 'mContainer'");
    target.mErrorContainer = Utils.findRequiredView(source, com.norsavio.online.release.R.id.error_container, "field 'mErrorContainer'");
    target.mRepositionMessage = Utils.findRequiredViewAsType(source, R.id.repositionMessage, "field 'mRepositionMessage'", TextView.class);
    target.mClassDays = Utils.findRequiredViewAsType(source, R.id.classDays, "field 'mClassDays'", RecyclerView.class);
    target.mClassEval = Utils.findRequiredViewAsType(source, R.id.classEval, "field 'mClassEval'", TextView.class);
    target.mTimeList = Utils.findRequiredViewAsType(source, R.id.timeList, "field 'mTimeList'", RecyclerView.class);
    target.mClassroomList = Utils.findRequiredViewAsType(source, R.id.classroomList, "field 'mClassroomList'", RadioGroup.class);
    target.mMotiveLabel = Utils.findRequiredViewAsType(source, R.id.motiveLabel, "field 'mMotiveLabel'", TextView.class);
    target.mMotive = Utils.findRequiredViewAsType(source, R.id.motiveField, "field 'mMotive'", EditText.class);
    target.mConfirmButton = Utils.findRequiredViewAsType(source, R.id.confirm_button, "field 'mConfirmButton'", Button.class);
    target.mEmptyExitButton = Utils.findRequiredViewAsType(source, R.id.emptyExitButton, "field 'mEmptyExitButton'", Button.class);
  }

  @Override
  public void unbind() {
    RepositionActivity target = this.target;
    // The first unbind clears target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's view fields read as null; code touching them after unbind must not
    // expect views.
    target.mToolbar = null;
    target.mCloseButton = null;
    target.mProgress = null;
    target.mNoResults = null;
    target.mContainer = null;
    target.mErrorContainer = null;
    target.mRepositionMessage = null;
    target.mClassDays = null;
    target.mClassEval = null;
    target.mTimeList = null;
    target.mClassroomList = null;
    target.mMotiveLabel = null;
    target.mMotive = null;
    target.mConfirmButton = null;
    target.mEmptyExitButton = null;
  }
}
