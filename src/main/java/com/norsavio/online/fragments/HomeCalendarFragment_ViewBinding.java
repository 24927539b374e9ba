/*
 * Assigns the fragment's view fields from a layout root and clears them again on unbind. The
 * constructor looks up each view by id, and any required view that is missing makes it throw.
 * unbind nulls the same fields and can run only once.
 */
package com.norsavio.online.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.astuetz.PagerSlidingTabStrip;
import com.norsavio.online.R;

public class HomeCalendarFragment_ViewBinding implements Unbinder {
  private HomeCalendarFragment target;

  /**
   * Type-checked lookups return the exact widget types, while page, toolbar and errorContainer are
   * taken as plain View.
   */
  public HomeCalendarFragment_ViewBinding(HomeCalendarFragment target, View source) {
    this.target = target;

    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", PagerSlidingTabStrip.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.chooseLevel = Utils.findRequiredViewAsType(source, com.norsavio.online.release.R.id.chooseLevel, "field 'chooseLevel'", ImageButton.class);
    target.levelName = Utils.findRequiredViewAsType(source, R.id.levelName, "field 'levelName'", TextView.class);
    target.page = Utils.findRequiredView(source, R.id.page, "field 'page'");
    target.toolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.errorContainer = Utils.findRequiredView(source, com.norsavio.online.release.R.id.error_container, "field 'errorContainer'");
  }

  @Override
  public void unbind() {
    HomeCalendarFragment target = this.target;
    // A second unbind throws, because target was set to null by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabs = null;
    target.viewPager = null;
    target.chooseLevel = null;
    target.levelName = null;
    target.page = null;
    target.toolbar = null;
    target.progressBar = null;
    target.errorContainer = null;
  }
}
