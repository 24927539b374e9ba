/*
 * Binds LessonDoneActivity's four annotated views by id, either from the window's decor view or
 * from a given source view, and sets them to null again on unbind.
 */
package com.norsavio.online;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LessonDoneActivity_ViewBinding implements Unbinder {
  private LessonDoneActivity target;

  public LessonDoneActivity_ViewBinding(LessonDoneActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LessonDoneActivity_ViewBinding(LessonDoneActivity target, View source) {
    this.target = target;

    // A missing id or a view of the wrong type throws at lookup, and the message names the field.
    target.doneMessage = Utils.findRequiredViewAsType(source, R.id.doneMessage, "field 'doneMessage'", TextView.class);
    target.dashboardButton = Utils.findRequiredView(source, R.id.dashboardButton, "field 'dashboardButton'");
    target.continueToClassButton = Utils.findRequiredView(source, R.id.continueToClassButton, "field 'continueToClassButton'");
    target.continueToClassText = Utils.findRequiredViewAsType(source, R.id.continueToClassText, "field 'continueToClassText'", TextView.class);
  }

  @Override
  public void unbind() {
    LessonDoneActivity target = this.target;
    // target acts as a bound flag, so unbind works only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.doneMessage = null;
    target.dashboardButton = null;
    target.continueToClassButton = null;
    target.continueToClassText = null;
  }
}
