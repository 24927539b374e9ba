/*
 * Connects HomeActivity's bottom bar and pager fields to views under a given root, and sets them
 * to null on unbind. Lookups are required and typed, so a missing view or one of the wrong class
 * fails at bind time rather than later.
 */
package com.norsavio.online;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.roughike.bottombar.BottomBar;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    target.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottomBar, "field 'bottomBar'", BottomBar.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.container, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeActivity target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottomBar = null;
    target.mViewPager = null;
  }
}
