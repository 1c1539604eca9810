/*
 * Gives ButterKnife the binding for GameSelectActivity by constructing
 * GameSelectActivity_ViewBinding with the same target, finder and source.
 */
package com.xs.online;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class GameSelectActivity_ViewBinder implements ViewBinder<GameSelectActivity> {
  @Override
  public Unbinder bind(Finder finder, GameSelectActivity target, Object source) {
    return new GameSelectActivity_ViewBinding<>(target, finder, source);
  }
}
