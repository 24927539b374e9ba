/*
 * Binds the done screen's views to the activity's fields and releases them again. The one-argument
 * constructor looks views up from the window's decor view. Each required lookup fails with an
 * exception naming the field if the view is missing or has the wrong type. `unbind` nulls the
 * fields and can run only once.
 */
package com.norsavio.online;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.norsavio.online.ui.TugOfWarIndicator;

public class LessonExerciseDoneActivity_ViewBinding implements Unbinder {
  private LessonExerciseDoneActivity target;

  public LessonExerciseDoneActivity_ViewBinding(LessonExerciseDoneActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * All nine fields used by the activity are assigned here, so they are non-null from binding
   * until `unbind`.
   */
  public LessonExerciseDoneActivity_ViewBinding(LessonExerciseDoneActivity target, View source) {
    this.target = target;

    target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.errorContainer = Utils.findRequiredView(source, com.norsavio.online.release.R.id.error_container, "field 'errorContainer'");
    target.redoButton = Utils.findRequiredViewAsType(source, R.id.redoButton, "field 'redoButton'", Button.class);
    target.watchAgainButton = Utils.findRequiredViewAsType(source, R.id.watchAgainButton, "field 'watchAgainButton'", Button.class);
    target.continueButton = Utils.findRequiredViewAsType(source, R.id.continueButton, "field 'continueButton'", Button.class);
    target.resultDonut = Utils.findRequiredViewAsType(source, R.id.result_donut, "field 'resultDonut'", DonutProgress.class);
    target.resultMessage = Utils.findRequiredViewAsType(source, R.id.result_message, "field 'resultMessage'", TextView.class);
    target.tugOfWarIndicator = Utils.findRequiredViewAsType(source, R.id.tug_of_war_indicator, "field 'tugOfWarIndicator'", TugOfWarIndicator.class);
  }

  @Override
  public void unbind() {
    LessonExerciseDoneActivity target = this.target;
    // A second call to `unbind` throws, because `target` was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.progressBar = null;
    target.errorContainer = null;
    target.redoButton = null;
    target.watchAgainButton = null;
    target.continueButton = null;
    target.resultDonut = null;
    target.resultMessage = null;
    target.tugOfWarIndicator = null;
  }
}
