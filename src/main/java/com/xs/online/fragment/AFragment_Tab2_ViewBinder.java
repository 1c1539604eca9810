/*
 * Creates the AFragment_Tab2_ViewBinding that wires AFragment_Tab2's views from the given source.
 */
package com.xs.online.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AFragment_Tab2_ViewBinder implements ViewBinder<AFragment_Tab2> {
  @Override public Unbinder bind(Finder finder, AFragment_Tab2 target, Object source) {
    return new AFragment_Tab2_ViewBinding<>(target, finder, source);
  }
}
