/*
 * Binds ExerciseFragment's exerciseView field to the ExerciseView with id exerciseView and its
 * mProgress field to the plain view with id loading, and nulls both on unbind. The first unbind
 * drops the target, so a second one throws IllegalStateException.
 */
package com.norsavio.online.fragments;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norsavio.online.R;
import com.norsavio.online.ui.ExerciseView;

public class ExerciseFragment_ViewBinding implements Unbinder {
  private ExerciseFragment target;

  @UiThread
  public ExerciseFragment_ViewBinding(ExerciseFragment target, View source) {
    this.target = target;

    target.exerciseView = Utils.findRequiredViewAsType(source, R.id.exerciseView, "field 'exerciseView'", ExerciseView.class);
    target.mProgress = Utils.findRequiredView(source, R.id.loading, "field 'mProgress'");
  }

  @Override
  public void unbind() {
    ExerciseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.exerciseView = null;
    target.mProgress = null;
  }
}
