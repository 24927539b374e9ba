/*
 * Binds LessonHeaderVideoFragment's title and close button with type checks and clears them in
 * unbind. A missing view throws in the constructor, and a second unbind throws.
 */
package com.norsavio.online.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norsavio.online.R;

public class LessonHeaderVideoFragment_ViewBinding implements Unbinder {
  private LessonHeaderVideoFragment target;

  public LessonHeaderVideoFragment_ViewBinding(LessonHeaderVideoFragment target, View source) {
    this.target = target;

    // Each lookup throws naming the field if the view is missing or of another type.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.closeButton = Utils.findRequiredViewAsType(source, com.norsavio.online.release.R.id.closeButton, "field 'closeButton'", ImageButton.class);
  }

  @Override
  public void unbind() {
    LessonHeaderVideoFragment target = this.target;
    // Null target means the fields were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.closeButton = null;
  }
}
