/*
 * Fills the toolbar, close button and list view fields of a LevelChooseActivity from a source
 * view, defaulting to the window's decor view. A missing or mistyped view throws, and unbind nulls
 * the fields once.
 */
package com.norsavio.online;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LevelChooseActivity_ViewBinding implements Unbinder {
  private LevelChooseActivity target;

  public LevelChooseActivity_ViewBinding(LevelChooseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LevelChooseActivity_ViewBinding(LevelChooseActivity target, View source) {
    this.target = target;

    target.toolbarView = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbarView'");
    target.closeButton = Utils.findRequiredViewAsType(source, com.norsavio.online.release.R.id.closeButton, "field 'closeButton'", ImageButton.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
    LevelChooseActivity target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarView = null;
    target.closeButton = null;
    target.listView = null;
  }
}
