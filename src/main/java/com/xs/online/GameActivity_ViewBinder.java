/*
 * Hands ButterKnife's bind call for GameActivity to GameActivity_ViewBinding, whose constructor
 * performs the lookups.
 */
package com.xs.online;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class GameActivity_ViewBinder implements ViewBinder<GameActivity> {
  @Override
  public Unbinder bind(Finder finder, GameActivity target, Object source) {
    return new GameActivity_ViewBinding<>(target, finder, source);
  }
}
