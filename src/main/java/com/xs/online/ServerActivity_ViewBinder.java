/*
 * Gives ButterKnife a binder that, for a ServerActivity target, creates a
 * ServerActivity_ViewBinding to wire its views and returns it as the Unbinder.
 */
package com.xs.online;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ServerActivity_ViewBinder implements ViewBinder<ServerActivity> {
  @Override public Unbinder bind(Finder finder, ServerActivity target, Object source) {
    return new ServerActivity_ViewBinding<>(target, finder, source);
  }
}
