/*
 * Fills the message text and the back button of an EmailActivateActivity by id from a source
 * view, defaulting to the window's decor view. A missing or mistyped view throws at bind time.
 */
package com.norsavio.online;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EmailActivateActivity_ViewBinding implements Unbinder {
  private EmailActivateActivity target;

  public EmailActivateActivity_ViewBinding(EmailActivateActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EmailActivateActivity_ViewBinding(EmailActivateActivity target, View source) {
    this.target = target;

    target.activateMessage = Utils.findRequiredViewAsType(source, R.id.activateMessage, "field 'activateMessage'", TextView.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'backButton'", Button.class);
  }

  @Override
  public void unbind() {
    EmailActivateActivity target = this.target;
    // A second unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.activateMessage = null;
    target.backButton = null;
  }
}
