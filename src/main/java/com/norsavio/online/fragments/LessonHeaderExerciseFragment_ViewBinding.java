/*
 * Binds the title, step indicator and close button of LessonHeaderExerciseFragment, checking each
 * view's type, and clears them in unbind. A missing or mistyped view throws in the constructor,
 * and a second unbind throws as well.
 */
package com.norsavio.online.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norsavio.online.R;
import com.norsavio.online.ui.StepsViewIndicator;

public class LessonHeaderExerciseFragment_ViewBinding implements Unbinder {
  private LessonHeaderExerciseFragment target;

  public LessonHeaderExerciseFragment_ViewBinding(LessonHeaderExerciseFragment target,
      View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.listProgress = Utils.findRequiredViewAsType(source, R.id.listProgress, "field 'listProgress'", StepsViewIndicator.class);
    // All three ids must exist in the layout passed as source, or construction fails.
    target.closeButton = Utils.findRequiredViewAsType(source, com.norsavio.online.release.R.id.closeButton, "field 'closeButton'", ImageButton.class);
  }

  @Override
  public void unbind() {
    LessonHeaderExerciseFragment target = this.target;
    // Target doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.listProgress = null;
    target.closeButton = null;
  }
}
