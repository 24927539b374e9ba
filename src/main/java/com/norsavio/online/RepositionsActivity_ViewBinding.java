/*
 * ButterKnife binding for RepositionsActivity: the constructor finds each annotated view by id in
 * source, which defaults to the window's decor view, and assigns it to the activity's field.
 * findRequiredView fails when a view is missing, naming the field in the message. unbind clears
 * the same fields and must be called only once.
 */
package com.norsavio.online;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RepositionsActivity_ViewBinding implements Unbinder {
  private RepositionsActivity target;

  public RepositionsActivity_ViewBinding(RepositionsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RepositionsActivity_ViewBinding(RepositionsActivity target, View source) {
    this.target = target;

    target.toolbarView = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbarView'");
    target.closeButton = Utils.findRequiredViewAsType(source, com.norsavio.online.release.R.id.closeButton, "field 'closeButton'", ImageButton.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.errorContainer = Utils.findRequiredView(source, com.norsavio.online.release.R.id.error_container, "field 'errorContainer'");
    target.mEmptyRepositions = Utils.findRequiredViewAsType(source, R.id.empty_repositions, "field 'mEmptyRepositions'", TextView.class);
  }

  @Override
  public void unbind() {
    RepositionsActivity target = this.target;
    // A second unbind call throws because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarView = null;
    target.closeButton = null;
    target.listView = null;
    target.container = null;
    target.progressBar = null;
    target.errorContainer = null;
    target.mEmptyRepositions = null;
  }
}
