/*
 * Butter Knife binding for PasswordRecoveryActivity: fills its seven annotated view fields from
 * the source view (the window's decor view by default) and clears them on unbind. A missing view
 * or one of another class fails at bind time, naming the field.
 */
package com.norsavio.online;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PasswordRecoveryActivity_ViewBinding implements Unbinder {
  private PasswordRecoveryActivity target;

  public PasswordRecoveryActivity_ViewBinding(PasswordRecoveryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PasswordRecoveryActivity_ViewBinding(PasswordRecoveryActivity target, View source) {
    this.target = target;

    target.toolbarView = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbarView'");
    target.closeButton = Utils.findRequiredViewAsType(source, com.norsavio.online.release.R.id.closeButton, "field 'closeButton'", ImageButton.class);
    target.recoveryForm = Utils.findRequiredView(source, R.id.recovery_form, "field 'recoveryForm'");
    target.recoveryProgress = Utils.findRequiredViewAsType(source, R.id.recovery_progress, "field 'recoveryProgress'", ProgressBar.class);
    target.recoveryMessage = Utils.findRequiredViewAsType(source, R.id.recovery_message, "field 'recoveryMessage'", TextView.class);
    target.mEmailText = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmailText'", EditText.class);
    target.sendButton = Utils.findRequiredViewAsType(source, R.id.send_button, "field 'sendButton'", Button.class);
  }

  @Override
  public void unbind() {
    PasswordRecoveryActivity target = this.target;
    // A second unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarView = null;
    target.closeButton = null;
    target.recoveryForm = null;
    target.recoveryProgress = null;
    target.recoveryMessage = null;
    target.mEmailText = null;
    target.sendButton = null;
  }
}
