/*
 * Butter Knife binding for SettingsActivity that fills its six annotated view fields from the
 * source view and sets them to null on unbind. The single-argument form searches the window's
 * decor view. Each lookup fails, naming the field, if the id is absent or a typed field's view has
 * another class.
 */
package com.norsavio.online;

import android.view.View;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  public SettingsActivity_ViewBinding(SettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
    this.target = target;

    target.logoutButton = Utils.findRequiredView(source, R.id.logoutWidget, "field 'logoutButton'");
    target.toolbarView = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbarView'");
    target.closeButton = Utils.findRequiredViewAsType(source, com.norsavio.online.release.R.id.closeButton, "field 'closeButton'", ImageButton.class);
    target.appVersionView = Utils.findRequiredViewAsType(source, R.id.appVersionTextView, "field 'appVersionView'", TextView.class);
    target.mSwitchMessage = Utils.findRequiredViewAsType(source, R.id.switchMessage, "field 'mSwitchMessage'", Switch.class);
    target.mSwitchFrequency = Utils.findRequiredViewAsType(source, R.id.switchFrequency, "field 'mSwitchFrequency'", Switch.class);
  }

  @Override
  public void unbind() {
    SettingsActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logoutButton = null;
    target.toolbarView = null;
    target.closeButton = null;
    target.appVersionView = null;
    target.mSwitchMessage = null;
    target.mSwitchFrequency = null;
  }
}
