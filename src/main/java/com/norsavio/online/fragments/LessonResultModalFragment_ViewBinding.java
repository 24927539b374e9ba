/*
 * Assigns the four view fields of LessonResultModalFragment from views found by id under the given
 * root, and sets them back to null on unbind. findRequiredViewAsType fails when a view is missing
 * or has another type, so the layout must contain all four ids with matching view classes.
 */
package com.norsavio.online.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norsavio.online.R;

public class LessonResultModalFragment_ViewBinding implements Unbinder {
  private LessonResultModalFragment target;

  public LessonResultModalFragment_ViewBinding(LessonResultModalFragment target, View source) {
    this.target = target;

    target.messageIcon = Utils.findRequiredViewAsType(source, R.id.messageIcon, "field 'messageIcon'", ImageView.class);
    target.continueButton = Utils.findRequiredViewAsType(source, R.id.continueButton, "field 'continueButton'", Button.class);
    target.redoButton = Utils.findRequiredViewAsType(source, R.id.redoButton, "field 'redoButton'", Button.class);
    target.messageText = Utils.findRequiredViewAsType(source, R.id.messageText, "field 'messageText'", TextView.class);
  }

  @Override
  public void unbind() {
    LessonResultModalFragment target = this.target;
    // Because target was nulled by the first unbind, a second call fails here and does not clear
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageIcon = null;
    target.continueButton = null;
    target.redoButton = null;
    target.messageText = null;
  }
}
