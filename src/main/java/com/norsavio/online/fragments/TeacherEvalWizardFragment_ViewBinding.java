/*
 * Assigns the option container and close button fields of TeacherEvalWizardFragment from views
 * under the given root, and clears them on unbind. Both views are required, so a missing id or a
 * different view type makes the lookup fail.
 */
package com.norsavio.online.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norsavio.online.R;

public class TeacherEvalWizardFragment_ViewBinding implements Unbinder {
  private TeacherEvalWizardFragment target;

  public TeacherEvalWizardFragment_ViewBinding(TeacherEvalWizardFragment target, View source) {
    this.target = target;

    target.mEvalOptions = Utils.findRequiredViewAsType(source, R.id.pontosList, "field 'mEvalOptions'", LinearLayout.class);
    target.mCloseButton = Utils.findRequiredViewAsType(source, com.norsavio.online.release.R.id.closeButton, "field 'mCloseButton'", Button.class);
  }

  @Override
  public void unbind() {
    TeacherEvalWizardFragment target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEvalOptions = null;
    target.mCloseButton = null;
  }
}
