/*
 * Sets the fragment's list field from the inflated view when constructed and nulls it again on
 * unbind, so the fragment keeps no view after teardown; each binding allows a single unbind.
 */
package com.norsavio.online.fragments;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norsavio.online.R;

/**
 * Binds the learning-trail list of a module page; unbind clears it.
 */
public class LessonListFragment_ViewBinding implements Unbinder {
  private LessonListFragment target;

  @UiThread
  public LessonListFragment_ViewBinding(LessonListFragment target, View source) {
    this.target = target;

    // Throws, naming the field, if the layout has no lessonsList view or it is not a ListView.
    target.listView = Utils.findRequiredViewAsType(source, R.id.lessonsList, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
    LessonListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a second unbind call fails the check above.
    this.target = null;

    target.listView = null;
  }
}
