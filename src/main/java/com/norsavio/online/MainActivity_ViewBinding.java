/*
 * Fills the version text and the login, signup and faq buttons of a MainActivity by id from a
 * source view, defaulting to the window's decor view. A missing or mistyped view throws at bind
 * time.
 */
package com.norsavio.online;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.appVersionView = Utils.findRequiredViewAsType(source, R.id.appVersion, "field 'appVersionView'", TextView.class);
    target.loginButton = Utils.findRequiredViewAsType(source, R.id.loginButton, "field 'loginButton'", Button.class);
    target.signupButton = Utils.findRequiredViewAsType(source, R.id.signupButton, "field 'signupButton'", Button.class);
    target.faqButton = Utils.findRequiredViewAsType(source, R.id.faq_button, "field 'faqButton'", Button.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appVersionView = null;
    target.loginButton = null;
    target.signupButton = null;
    target.faqButton = null;
  }
}
