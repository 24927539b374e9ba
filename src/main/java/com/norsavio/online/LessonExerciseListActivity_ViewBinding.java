/*
 * Binds the pager and check button of the exercise list screen to the activity's fields, failing
 * on a missing or mistyped view, and nulls them on `unbind`, which may be called only once.
 */
package com.norsavio.online;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norsavio.online.ui.DisabledSwipeViewPager;

public class LessonExerciseListActivity_ViewBinding implements Unbinder {
  private LessonExerciseListActivity target;

  public LessonExerciseListActivity_ViewBinding(LessonExerciseListActivity target) {
    // Looks the views up from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public LessonExerciseListActivity_ViewBinding(LessonExerciseListActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.container, "field 'mViewPager'", DisabledSwipeViewPager.class);
    target.checkButton = Utils.findRequiredViewAsType(source, R.id.checkButton, "field 'checkButton'", Button.class);
  }

  @Override
  public void unbind() {
    LessonExerciseListActivity target = this.target;
    // A repeated `unbind` throws since `target` is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.checkButton = null;
  }
}
