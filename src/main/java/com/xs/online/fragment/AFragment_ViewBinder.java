/*
 * Creates the AFragment_ViewBinding that wires AFragment's tab layout, pager and menu icon from
 * the given source.
 */
package com.xs.online.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AFragment_ViewBinder implements ViewBinder<AFragment> {
  @Override public Unbinder bind(Finder finder, AFragment target, Object source) {
    return new AFragment_ViewBinding<>(target, finder, source);
  }
}
