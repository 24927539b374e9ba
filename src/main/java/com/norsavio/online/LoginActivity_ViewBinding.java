/*
 * Fills the nine view fields of a LoginActivity from a source view: the username and password
 * inputs typed as EditText, and the progress view, buttons, form, toolbar and error container as
 * plain View. The one-argument constructor uses the activity window's decor view. A missing view
 * or a wrong type throws at bind time. unbind nulls every field once.
 */
package com.norsavio.online;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    target.errorContainer = Utils.findRequiredView(source, com.norsavio.online.release.R.id.error_container, "field 'errorContainer'");
    target.mUsernameView = Utils.findRequiredViewAsType(source, R.id.username, "field 'mUsernameView'", EditText.class);
    target.mPasswordView = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPasswordView'", EditText.class);
    target.mProgressView = Utils.findRequiredView(source, R.id.login_progress, "field 'mProgressView'");
    target.mEmailSignInButton = Utils.findRequiredView(source, R.id.email_sign_in_button, "field 'mEmailSignInButton'");
    target.mPasswordRecovery = Utils.findRequiredView(source, R.id.password_recovery_button, "field 'mPasswordRecovery'");
    target.mCloseButton = Utils.findRequiredView(source, com.norsavio.online.release.R.id.closeButton, "field 'mCloseButton'");
    target.mLoginFormView = Utils.findRequiredView(source, R.id.login_form, "field 'mLoginFormView'");
    target.mToolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // Clearing target before the fields makes any second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.errorContainer = null;
    target.mUsernameView = null;
    target.mPasswordView = null;
    target.mProgressView = null;
    target.mEmailSignInButton = null;
    target.mPasswordRecovery = null;
    target.mCloseButton = null;
    target.mLoginFormView = null;
    target.mToolbar = null;
  }
}
