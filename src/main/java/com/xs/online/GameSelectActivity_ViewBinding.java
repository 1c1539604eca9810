/*
 * Fills GameSelectActivity's ivBase, tvTitle and listGame from the source view tree and sends
 * clicks on the back icon to onViewClicked. unbind undoes this, and the target reference doubles
 * as a marker that the bindings are still active.
 */
package com.xs.online;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

public class GameSelectActivity_ViewBinding<T extends GameSelectActivity> implements Unbinder {
  protected T target;

  private View ivBaseView;

  public GameSelectActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The description string is used in the error raised when the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.iv_base, "field 'ivBase' and method 'onViewClicked'");
    target.ivBase = finder.castView(view, R.id.iv_base, "field 'ivBase'", ImageView.class);
    // Kept so unbind can detach the click listener after the target's field is cleared.
    ivBaseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.listGame = finder.findRequiredViewAsType(source, R.id.list_game, "field 'listGame'", ListView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The target is cleared at the end, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivBase = null;
    target.tvTitle = null;
    target.listGame = null;

    ivBaseView.setOnClickListener(null);
    ivBaseView = null;

    this.target = null;
  }
}
