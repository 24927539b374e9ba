/*
 * Fills the pager of a ProductTourActivity by id from a source view, defaulting to the window's
 * decor view. A missing or mistyped view throws at bind time.
 */
package com.norsavio.online;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ProductTourActivity_ViewBinding implements Unbinder {
  private ProductTourActivity target;

  public ProductTourActivity_ViewBinding(ProductTourActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ProductTourActivity_ViewBinding(ProductTourActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    ProductTourActivity target = this.target;
    // A second unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
  }
}
