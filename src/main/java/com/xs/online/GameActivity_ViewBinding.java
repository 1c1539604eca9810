/*
 * Looks up seven views of the game screen by id, assigns them to GameActivity's fields, and routes
 * clicks on the connect button and the base image to its onViewClicked. unbind clears all seven
 * fields and detaches both listeners, and it may run only once.
 */
package com.xs.online;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.lake.banner.HBanner;

public class GameActivity_ViewBinding<T extends GameActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the two click listeners.
   */
  private View btnConnectView;

  private View ivBaseView;

  public GameActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Each lookup fails the whole bind if the id is missing or the view has another type; the
    // string names the field in that error.
    target.ivGameicon = finder.findRequiredViewAsType(source, R.id.iv_gameicon, "field 'ivGameicon'", ImageView.class);
    target.tvGameName = finder.findRequiredViewAsType(source, R.id.tv_game_name, "field 'tvGameName'", TextView.class);
    target.tvGameDescribe = finder.findRequiredViewAsType(source, R.id.tv_game_describe, "field 'tvGameDescribe'", TextView.class);
    view = finder.findRequiredView(source, R.id.btn_connect, "field 'btnConnect' and method 'onViewClicked'");
    target.btnConnect = finder.castView(view, R.id.btn_connect, "field 'btnConnect'", Button.class);
    btnConnectView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap
    // reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The banner must be an HBanner at this id, since GameActivity configures it as one.
    target.viewBanner = finder.findRequiredViewAsType(source, R.id.view_banner, "field 'viewBanner'", HBanner.class);
    view = finder.findRequiredView(source, R.id.iv_base, "field 'ivBase' and method 'onViewClicked'");
    target.ivBase = finder.castView(view, R.id.iv_base, "field 'ivBase'", ImageView.class);
    ivBaseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvGameState = finder.findRequiredViewAsType(source, R.id.tv_game_state, "field 'tvGameState'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end, so a second call throws here rather than reaching null view
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivGameicon = null;
    target.tvGameName = null;
    target.tvGameDescribe = null;
    target.btnConnect = null;
    target.viewBanner = null;
    target.ivBase = null;
    target.tvGameState = null;

    // Removing the listeners releases the anonymous classes' hold on target.
    btnConnectView.setOnClickListener(null);
    btnConnectView = null;
    ivBaseView.setOnClickListener(null);
    ivBaseView = null;

    this.target = null;
  }
}
