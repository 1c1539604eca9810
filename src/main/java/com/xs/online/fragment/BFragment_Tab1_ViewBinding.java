/*
 * On construction, sets the fragment's gameGrid to the game_grid view and fails if that view is
 * missing or is not a GridView; unbind clears the field.
 */
package com.xs.online.fragment;

import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.xs.online.R;

/**
 * Binds the game grid of BFragment_Tab1.
 */
public class BFragment_Tab1_ViewBinding<T extends BFragment_Tab1> implements Unbinder {
  protected T target;

  public BFragment_Tab1_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.gameGrid = finder.findRequiredViewAsType(source, R.id.game_grid, "field 'gameGrid'", GridView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.gameGrid = null;

    this.target = null;
  }
}
