/*
 * Gives Butter Knife a ShopLogActivity_ViewBinding for the target, which binds at construction and
 * clears everything on unbind.
 */
package com.xs.online;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ShopLogActivity_ViewBinder implements ViewBinder<ShopLogActivity> {
  @Override
  public Unbinder bind(Finder finder, ShopLogActivity target, Object source) {
    return new ShopLogActivity_ViewBinding<>(target, finder, source);
  }
}
