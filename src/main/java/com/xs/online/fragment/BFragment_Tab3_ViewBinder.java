/*
 * Butter Knife binder for BFragment_Tab3: it builds a BFragment_Tab3_ViewBinding for the target
 * and source and returns it as the Unbinder.
 */
package com.xs.online.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BFragment_Tab3_ViewBinder implements ViewBinder<BFragment_Tab3> {
  @Override
  public Unbinder bind(Finder finder, BFragment_Tab3 target, Object source) {
    return new BFragment_Tab3_ViewBinding<>(target, finder, source);
  }
}
