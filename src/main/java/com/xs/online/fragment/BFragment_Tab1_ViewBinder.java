/*
 * Lets ButterKnife bind BFragment_Tab1 by returning a new BFragment_Tab1_ViewBinding built from
 * finder, target and source as the Unbinder.
 */
package com.xs.online.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BFragment_Tab1_ViewBinder implements ViewBinder<BFragment_Tab1> {
  @Override
  public Unbinder bind(Finder finder, BFragment_Tab1 target, Object source) {
    return new BFragment_Tab1_ViewBinding<>(target, finder, source);
  }
}
