/*
 * Binds a ShopLogActivity's back image, title and list views into its fields and routes clicks on
 * the image to its no-argument onViewClicked. unbind clears the fields and the one listener once,
 * then refuses any further call.
 */
package com.xs.online;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

public class ShopLogActivity_ViewBinding<T extends ShopLogActivity> implements Unbinder {
  protected T target;

  private View ivBaseView;

  public ShopLogActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.iv_base, "field 'ivBase' and method 'onViewClicked'");
    target.ivBase = finder.castView(view, R.id.iv_base, "field 'ivBase'", ImageView.class);
    ivBaseView = view;
    // The debouncing listener ignores a click that follows another too quickly, so a double tap
    // does not call finish twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.listShopLog = finder.findRequiredViewAsType(source, R.id.list_shop_log, "field 'listShopLog'", ListView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // this.target is cleared at the end, so repeating unbind throws here instead of touching views
    // that were already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivBase = null;
    target.tvTitle = null;
    target.listShopLog = null;

    ivBaseView.setOnClickListener(null);
    ivBaseView = null;

    this.target = null;
  }
}
