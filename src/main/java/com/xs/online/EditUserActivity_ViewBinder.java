package com.xs.online;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Creates the EditUserActivity binding; the returned Unbinder releases it.
 */
public final class EditUserActivity_ViewBinder implements ViewBinder<EditUserActivity> {
  @Override
  public Unbinder bind(Finder finder, EditUserActivity target, Object source) {
    // Each call creates a new binding; the returned Unbinder releases only that one.
    return new EditUserActivity_ViewBinding<>(target, finder, source);
  }
}
