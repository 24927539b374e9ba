/*
 * Connects HomeProfileFragment's annotated fields to views in an inflated layout, and clears them
 * later. The constructor looks up each id in source and writes the view straight into the
 * fragment's package-visible fields, casting where a specific widget type is needed.
 * findRequiredView and findRequiredViewAsType throw if an id is missing or has the wrong type, and
 * the error names the field. unbind nulls the same fields and can run only once.
 */
package com.norsavio.online.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norsavio.online.R;

public class HomeProfileFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null marks that the bindings are gone.
   */
  private HomeProfileFragment target;

  public HomeProfileFragment_ViewBinding(HomeProfileFragment target, View source) {
    this.target = target;

    // The string names the field in the error thrown when the view is absent.
    target.toolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.settingsButton = Utils.findRequiredViewAsType(source, R.id.settingsButton, "field 'settingsButton'", ImageButton.class);
    target.avatarImage = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatarImage'", ImageView.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.nameText, "field 'nameText'", TextView.class);
    target.editProfileButton = Utils.findRequiredView(source, R.id.editProfileButton, "field 'editProfileButton'");
    target.levelText = Utils.findRequiredViewAsType(source, R.id.levelText, "field 'levelText'", TextView.class);
    target.teacherPanel = Utils.findRequiredView(source, R.id.teacherPanel, "field 'teacherPanel'");
    target.teacherText = Utils.findRequiredViewAsType(source, R.id.teacherText, "field 'teacherText'", TextView.class);
    target.teacherAvatarImage = Utils.findRequiredViewAsType(source, R.id.teacherAvatar, "field 'teacherAvatarImage'", ImageView.class);
    target.classPanel = Utils.findRequiredView(source, R.id.classPanel, "field 'classPanel'");
    target.classNameText = Utils.findRequiredViewAsType(source, R.id.classNameText, "field 'classNameText'", TextView.class);
    target.teacherRatingBar = Utils.findRequiredViewAsType(source, R.id.teacherRatingBar, "field 'teacherRatingBar'", RatingBar.class);
    target.page = Utils.findRequiredView(source, R.id.page, "field 'page'");
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    // reloadButton and closeButton are not bound here; the fragment finds them inside this
    // container itself.
    target.errorContainer = Utils.findRequiredView(source, com.norsavio.online.release.R.id.error_container, "field 'errorContainer'");
  }

  @Override
  public void unbind() {
    HomeProfileFragment target = this.target;
    // A second unbind fails rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is nulled so the fragment no longer references this layout's views.
    target.toolbar = null;
    target.settingsButton = null;
    target.avatarImage = null;
    target.nameText = null;
    target.editProfileButton = null;
    target.levelText = null;
    target.teacherPanel = null;
    target.teacherText = null;
    target.teacherAvatarImage = null;
    target.classPanel = null;
    target.classNameText = null;
    target.teacherRatingBar = null;
    target.page = null;
    target.progressBar = null;
    target.errorContainer = null;
  }
}
