/*
 * Binds an ActivitiesLaneFragment to its layout. The constructor looks up the title TextView and
 * the RecyclerView in the source view as required views and stores them in the fragment's fields.
 * unbind nulls those fields and drops the target, so a second unbind throws IllegalStateException.
 */
package com.norsavio.online.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norsavio.online.R;

public class ActivitiesLaneFragment_ViewBinding implements Unbinder {
  private ActivitiesLaneFragment target;

  @UiThread
  public ActivitiesLaneFragment_ViewBinding(ActivitiesLaneFragment target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ActivitiesLaneFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.listView = null;
  }
}
