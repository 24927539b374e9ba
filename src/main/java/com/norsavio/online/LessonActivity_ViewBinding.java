/*
 * Fills LessonActivity's annotated view fields by looking up each id in a source view, and clears
 * them again on unbind.
 */
package com.norsavio.online;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LessonActivity_ViewBinding implements Unbinder {
  private LessonActivity target;

  public LessonActivity_ViewBinding(LessonActivity target) {
    // Uses the window's decor view as the root, so the content view must be set first, as onCreate
    // does before it binds.
    this(target, target.getWindow().getDecorView());
  }

  public LessonActivity_ViewBinding(LessonActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, and the message names
    // the field.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.titleClass, "field 'titleView'", TextView.class);
    target.gridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'gridView'", GridView.class);
    target.buttonStart = Utils.findRequiredViewAsType(source, R.id.buttonStart, "field 'buttonStart'", Button.class);
    target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.errorContainer = Utils.findRequiredView(source, com.norsavio.online.release.R.id.error_container, "field 'errorContainer'");
  }

  @Override
  public void unbind() {
    LessonActivity target = this.target;
    // Because target is cleared on the first unbind, a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.gridView = null;
    target.buttonStart = null;
    target.container = null;
    target.progressBar = null;
    target.errorContainer = null;
  }
}
