/*
 * Fills SignupActivity's view fields by looking up each id in the activity's view tree, and clears
 * them again on unbind. The one-argument constructor searches from the window's decor view, while
 * the two-argument one takes any root view. ButterKnife.bind in SignupActivity runs this class.
 */
package com.norsavio.online;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SignupActivity_ViewBinding implements Unbinder {
  private SignupActivity target;

  public SignupActivity_ViewBinding(SignupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SignupActivity_ViewBinding(SignupActivity target, View source) {
    this.target = target;

    // findRequiredView throws if the id is absent and uses the quoted field name in its message;
    // the AsType variant also checks the view's class.
    target.signupProgress = Utils.findRequiredView(source, R.id.signup_progress, "field 'signupProgress'");
    target.signupForm = Utils.findRequiredView(source, R.id.signup_form, "field 'signupForm'");
    target.closeButton = Utils.findRequiredViewAsType(source, com.norsavio.online.release.R.id.closeButton, "field 'closeButton'", ImageButton.class);
    target.mCpfText = Utils.findRequiredViewAsType(source, R.id.cpf, "field 'mCpfText'", EditText.class);
    target.mEmailText = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmailText'", EditText.class);
    target.mSdcardText = Utils.findRequiredViewAsType(source, R.id.sdcard, "field 'mSdcardText'", EditText.class);
    target.signupButton = Utils.findRequiredViewAsType(source, R.id.signup_button, "field 'signupButton'", Button.class);
    target.errorContainer = Utils.findRequiredView(source, com.norsavio.online.release.R.id.error_container, "field 'errorContainer'");
    target.mToolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
  }

  @Override
  public void unbind() {
    SignupActivity target = this.target;
    // A second call to unbind throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fields to null drops the activity's references to its views.
    target.signupProgress = null;
    target.signupForm = null;
    target.closeButton = null;
    target.mCpfText = null;
    target.mEmailText = null;
    target.mSdcardText = null;
    target.signupButton = null;
    target.errorContainer = null;
    target.mToolbar = null;
  }
}
