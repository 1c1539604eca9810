/*
 * Butter Knife binder for CFragment: it creates a CFragment_ViewBinding for the target and source
 * and returns it as the Unbinder.
 */
package com.xs.online.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CFragment_ViewBinder implements ViewBinder<CFragment> {
  @Override
  public Unbinder bind(Finder finder, CFragment target, Object source) {
    return new CFragment_ViewBinding<>(target, finder, source);
  }
}
