/*
 * Returns a new ShopActivity_ViewBinding for the target, which binds its views and clicks and
 * serves as the Unbinder.
 */
package com.xs.online;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ShopActivity_ViewBinder implements ViewBinder<ShopActivity> {
  @Override public Unbinder bind(Finder finder, ShopActivity target, Object source) {
    return new ShopActivity_ViewBinding<>(target, finder, source);
  }
}
