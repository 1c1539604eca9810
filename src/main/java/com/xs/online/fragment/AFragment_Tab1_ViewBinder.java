/*
 * Creates the AFragment_Tab1_ViewBinding for a fragment and returns it as the Unbinder that
 * ButterKnife.bind hands back.
 */
package com.xs.online.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AFragment_Tab1_ViewBinder implements ViewBinder<AFragment_Tab1> {
  @Override
  public Unbinder bind(Finder finder, AFragment_Tab1 target, Object source) {
    return new AFragment_Tab1_ViewBinding<>(target, finder, source);
  }
}
