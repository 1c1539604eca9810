/*
 * Binds a ShopActivity's layout views to its fields and sends clicks on the two image views to its
 * onViewClicked with the clicked view, so the target tells them apart by id. The constructor binds
 * everything at once, and unbind undoes it once.
 */
package com.xs.online;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

public class ShopActivity_ViewBinding<T extends ShopActivity> implements Unbinder {
  protected T target;

  /**
   * Kept, like ivOrderView, only so unbind can remove the click listener set in the constructor;
   * the text and list views get no listener and need no handle.
   */
  private View ivBaseView;

  private View ivOrderView;

  public ShopActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredView fails with this quoted description if the layout lacks the id, so a missing
    // view shows up here rather than as a later null field.
    view = finder.findRequiredView(source, R.id.iv_base, "field 'ivBase' and method 'onViewClicked'");
    target.ivBase = finder.castView(view, R.id.iv_base, "field 'ivBase'", ImageView.class);
    ivBaseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_order, "field 'ivOrder' and method 'onViewClicked'");
    target.ivOrder = finder.castView(view, R.id.iv_order, "field 'ivOrder'", ImageView.class);
    ivOrderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.listShop = finder.findRequiredViewAsType(source, R.id.list_shop, "field 'listShop'", ListView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The last step clears this.target, so a second call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivBase = null;
    target.ivOrder = null;
    target.tvTitle = null;
    target.listShop = null;

    ivBaseView.setOnClickListener(null);
    ivBaseView = null;
    ivOrderView.setOnClickListener(null);
    ivOrderView = null;

    this.target = null;
  }
}
