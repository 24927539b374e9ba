/*
 * Binds HomeSearchFragment's four annotated views from the inflated layout and clears them in
 * unbind, which throws if called twice. A missing id makes the constructor throw, and the error
 * names the field.
 */
package com.norsavio.online.fragments;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norsavio.online.R;

public class HomeSearchFragment_ViewBinding implements Unbinder {
  private HomeSearchFragment target;

  public HomeSearchFragment_ViewBinding(HomeSearchFragment target, View source) {
    this.target = target;

    target.page = Utils.findRequiredView(source, R.id.page, "field 'page'");
    target.toolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    // The reload and close buttons are found by the fragment inside this container, not here.
    target.errorContainer = Utils.findRequiredView(source, com.norsavio.online.release.R.id.error_container, "field 'errorContainer'");
  }

  @Override
  public void unbind() {
    HomeSearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later unbind hit the check above.
    this.target = null;

    target.page = null;
    target.toolbar = null;
    target.progressBar = null;
    target.errorContainer = null;
  }
}
