/*
 * Binds HomeActivitiesFragment's page, toolbar, container and error container as plain views and
 * its progress bar as a ProgressBar, all as required views, and nulls them on unbind. The reload
 * and close buttons are not bound here; the fragment finds them itself. A second unbind throws
 * IllegalStateException because the first drops the target.
 */
package com.norsavio.online.fragments;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norsavio.online.R;

public class HomeActivitiesFragment_ViewBinding implements Unbinder {
  private HomeActivitiesFragment target;

  @UiThread
  public HomeActivitiesFragment_ViewBinding(HomeActivitiesFragment target, View source) {
    this.target = target;

    target.page = Utils.findRequiredView(source, R.id.page, "field 'page'");
    target.toolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    // The id comes from the release R class, matching the @BindView on the fragment's field.
    target.errorContainer = Utils.findRequiredView(source, com.norsavio.online.release.R.id.error_container, "field 'errorContainer'");
    target.containerView = Utils.findRequiredView(source, R.id.container, "field 'containerView'");
  }

  @Override
  public void unbind() {
    HomeActivitiesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.page = null;
    target.toolbar = null;
    target.progressBar = null;
    target.errorContainer = null;
    target.containerView = null;
  }
}
