/*
 * Gives Butter Knife a VipActivity_ViewBinding for the target, which binds its views at
 * construction and releases them on unbind.
 */
package com.xs.online;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class VipActivity_ViewBinder implements ViewBinder<VipActivity> {
  @Override
  public Unbinder bind(Finder finder, VipActivity target, Object source) {
    return new VipActivity_ViewBinding<>(target, finder, source);
  }
}
