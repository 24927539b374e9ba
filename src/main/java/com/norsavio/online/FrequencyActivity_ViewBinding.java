/*
 * Wires FrequencyActivity's @BindView fields to views found under a root view and sets them to
 * null again on unbind. ButterKnife.bind(this) in onCreate reaches this class through
 * ButterKnife's Activity_ViewBinding naming. Every lookup is required, so a missing id or a view
 * of the wrong class throws while binding, and the message names the field.
 */
package com.norsavio.online;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FrequencyActivity_ViewBinding implements Unbinder {
  private FrequencyActivity target;

  @UiThread
  public FrequencyActivity_ViewBinding(FrequencyActivity target) {
    // The one-argument form searches the window's decor view, so the activity's whole layout is
    // searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FrequencyActivity_ViewBinding(FrequencyActivity target, View source) {
    this.target = target;

    // The toolbar, both containers and the no-results panel are bound as plain View; the rest are
    // cast to their widget classes.
    target.mToolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mCloseButton = Utils.findRequiredViewAsType(source, com.norsavio.online.release.R.id.closeButton, "field 'mCloseButton'", ImageButton.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ProgressBar.class);
    target.mContainer = Utils.findRequiredView(source, R.id.container, "field 'mContainer'");
    target.mErrorContainer = Utils.findRequiredView(source, com.norsavio.online.release.R.id.error_container, "field 'mErrorContainer'");
    target.mMissingDaysListView = Utils.findRequiredViewAsType(source, R.id.missingDays, "field 'mMissingDaysListView'", RecyclerView.class);
    target.mOptionsListView = Utils.findRequiredViewAsType(source, R.id.optionsList, "field 'mOptionsListView'", ListView.class);
    target.mNoResults = Utils.findRequiredView(source, R.id.noResults, "field 'mNoResults'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FrequencyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a second unbind hits the check above and throws.
    this.target = null;

    target.mToolbar = null;
    target.mCloseButton = null;
    target.mProgress = null;
    target.mContainer = null;
    target.mErrorContainer = null;
    target.mMissingDaysListView = null;
    target.mOptionsListView = null;
    target.mNoResults = null;
  }
}
