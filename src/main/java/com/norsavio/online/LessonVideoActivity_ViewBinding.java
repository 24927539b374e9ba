/*
 * Fills the five view fields of a LessonVideoActivity by id from a source view and clears them
 * again in unbind. The one-argument constructor uses the activity window's decor view as the
 * source. Utils.findRequiredView and findRequiredViewAsType throw when a view is missing or has
 * the wrong type.
 */
package com.norsavio.online;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norsavio.online.ui.player.WUPVideoPlayer;

public class LessonVideoActivity_ViewBinding implements Unbinder {
  private LessonVideoActivity target;

  public LessonVideoActivity_ViewBinding(LessonVideoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LessonVideoActivity_ViewBinding(LessonVideoActivity target, View source) {
    this.target = target;

    target.playerView = Utils.findRequiredViewAsType(source, com.norsavio.online.release.R.id.player, "field 'playerView'", WUPVideoPlayer.class);
    target.continueButton = Utils.findRequiredViewAsType(source, R.id.continueButton, "field 'continueButton'", Button.class);
    target.content = Utils.findRequiredView(source, R.id.content, "field 'content'");
    target.header = Utils.findRequiredView(source, R.id.header, "field 'header'");
    target.gridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'gridView'", GridView.class);
  }

  @Override
  public void unbind() {
    LessonVideoActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playerView = null;
    target.continueButton = null;
    target.content = null;
    target.header = null;
    target.gridView = null;
  }
}
