/*
 * Looks up the one required view at construction and stores it in spaceshipImage; unbind nulls
 * that field and the target, and a second unbind throws IllegalStateException.
 */
package com.xs.online;

import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/**
 * Binds the spinning image of WelcomeActivity.
 */
public class WelcomeActivity_ViewBinding<T extends WelcomeActivity> implements Unbinder {
  protected T target;

  public WelcomeActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.spaceshipImage = finder.findRequiredViewAsType(source, R.id.spaceship_image, "field 'spaceshipImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.spaceshipImage = null;

    this.target = null;
  }
}
