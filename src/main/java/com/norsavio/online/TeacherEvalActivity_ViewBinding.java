/*
 * Fills TeacherEvalActivity's four view fields by id from the activity's view tree and clears them
 * again on unbind; ButterKnife.bind in the activity runs this class.
 */
package com.norsavio.online;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TeacherEvalActivity_ViewBinding implements Unbinder {
  private TeacherEvalActivity target;

  public TeacherEvalActivity_ViewBinding(TeacherEvalActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TeacherEvalActivity_ViewBinding(TeacherEvalActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing and names the field in its message; the AsType calls
    // also check the view's class.
    target.mToolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.windowName = Utils.findRequiredViewAsType(source, R.id.windowName, "field 'windowName'", TextView.class);
    target.mClassEval = Utils.findRequiredViewAsType(source, R.id.classEval, "field 'mClassEval'", TextView.class);
    target.mEvalOptions = Utils.findRequiredViewAsType(source, R.id.evalOptions, "field 'mEvalOptions'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    TeacherEvalActivity target = this.target;
    // Calling unbind twice throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.windowName = null;
    target.mClassEval = null;
    target.mEvalOptions = null;
  }
}
