/*
 * Butter Knife binding for ScheduleMissClassActivity. On construction it looks up each annotated
 * view by id in the source view and assigns it directly to the activity's package-visible fields;
 * unbind clears those fields again. The one-argument constructor searches the window's decor view,
 * so it must run after setContentView. A missing id, or a view of the wrong class, makes the Utils
 * lookup throw with the quoted field name in its message.
 */
package com.norsavio.online;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ScheduleMissClassActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null once unbind has run, which is how a second unbind is detected.
   */
  private ScheduleMissClassActivity target;

  public ScheduleMissClassActivity_ViewBinding(ScheduleMissClassActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ScheduleMissClassActivity_ViewBinding(ScheduleMissClassActivity target, View source) {
    this.target = target;

    // mToolbar, mContainer and mErrorContainer are plain View lookups; the other fields are also
    // checked against the class passed last.
    target.mToolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mCloseButton = Utils.findRequiredViewAsType(source, com.norsavio.online.release.R.id.closeButton, "field 'mCloseButton'", ImageButton.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ProgressBar.class);
    target.mContainer = Utils.findRequiredView(source, R.id.container, "field 'mContainer'");
    target.mErrorContainer = Utils.findRequiredView(source, com.norsavio.online.release.R.id.error_container, "field 'mErrorContainer'");
    target.mClassDaysRecyclerView = Utils.findRequiredViewAsType(source, R.id.classDays, "field 'mClassDaysRecyclerView'", RecyclerView.class);
    target.mScheduleButton = Utils.findRequiredViewAsType(source, R.id.schedule_button, "field 'mScheduleButton'", Button.class);
    target.mActionOptions = Utils.findRequiredViewAsType(source, R.id.actionOptions, "field 'mActionOptions'", RadioGroup.class);
    target.mOptionYes = Utils.findRequiredViewAsType(source, R.id.option_repo_yes, "field 'mOptionYes'", RadioButton.class);
    target.mOptionAfter = Utils.findRequiredViewAsType(source, R.id.option_repo_after, "field 'mOptionAfter'", RadioButton.class);
    target.mOptionNo = Utils.findRequiredViewAsType(source, R.id.option_repo_no, "field 'mOptionNo'", RadioButton.class);
    target.mMotiveText = Utils.findRequiredViewAsType(source, R.id.motiveText, "field 'mMotiveText'", EditText.class);
  }

  @Override
  public void unbind() {
    ScheduleMissClassActivity target = this.target;
    // Clearing target first means any later call fails here instead of writing nulls into the
    // activity twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mCloseButton = null;
    target.mProgress = null;
    target.mContainer = null;
    target.mErrorContainer = null;
    target.mClassDaysRecyclerView = null;
    target.mScheduleButton = null;
    target.mActionOptions = null;
    target.mOptionYes = null;
    target.mOptionAfter = null;
    target.mOptionNo = null;
    target.mMotiveText = null;
  }
}
