/*
 * Butter Knife binder for BFragment: it creates a BFragment_ViewBinding for the target and source
 * and returns it as the Unbinder.
 */
package com.xs.online.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BFragment_ViewBinder implements ViewBinder<BFragment> {
  @Override
  public Unbinder bind(Finder finder, BFragment target, Object source) {
    return new BFragment_ViewBinding<>(target, finder, source);
  }
}
