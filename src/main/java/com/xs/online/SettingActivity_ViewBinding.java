/*
 * Connects SettingActivity's layout to its fields and click handler. The constructor finds each
 * required view by id, stores it in the matching field of the target, and gives the six clickable
 * views a debouncing listener that forwards to onViewClicked. tvVersion is only assigned. The six
 * clickable views are also kept here so unbind can remove their listeners. unbind then clears all
 * seven target fields, detaches and drops the views, and nulls target; a second call throws.
 */
package com.xs.online;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

public class SettingActivity_ViewBinding<T extends SettingActivity> implements Unbinder {
  /**
   * The target stays non-null until unbind, and null afterwards marks the bindings as cleared.
   */
  protected T target;

  private View ivBaseView;

  private View rlClearCacheView;

  private View rlUpVersionView;

  private View rlMyView;

  private View tvRegWebView;

  private View tvPrivacyWebView;

  public SettingActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is missing from the source layout. The description string
    // names the field and method in that error.
    view = finder.findRequiredView(source, R.id.iv_base, "field 'ivBase' and method 'onViewClicked'");
    target.ivBase = finder.castView(view, R.id.iv_base, "field 'ivBase'", ImageView.class);
    ivBaseView = view;
    // ButterKnife's debouncing listener ignores more clicks until its re-enable step runs on the
    // main thread. A quick double tap therefore reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // tvVersion has no click handler, so a typed lookup is enough and no separate view reference
    // is kept.
    target.tvVersion = finder.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    view = finder.findRequiredView(source, R.id.rl_clear_cache, "field 'rlClearCache' and method 'onViewClicked'");
    target.rlClearCache = finder.castView(view, R.id.rl_clear_cache, "field 'rlClearCache'", RelativeLayout.class);
    rlClearCacheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_upVersion, "field 'rlUpVersion' and method 'onViewClicked'");
    target.rlUpVersion = finder.castView(view, R.id.rl_upVersion, "field 'rlUpVersion'", RelativeLayout.class);
    rlUpVersionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_my, "field 'rlMy' and method 'onViewClicked'");
    target.rlMy = finder.castView(view, R.id.rl_my, "field 'rlMy'", RelativeLayout.class);
    rlMyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_reg_web, "field 'tvRegWeb' and method 'onViewClicked'");
    target.tvRegWeb = finder.castView(view, R.id.tv_reg_web, "field 'tvRegWeb'", TextView.class);
    tvRegWebView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_privacy_web, "field 'tvPrivacyWeb' and method 'onViewClicked'");
    target.tvPrivacyWeb = finder.castView(view, R.id.tv_privacy_web, "field 'tvPrivacyWeb'", TextView.class);
    tvPrivacyWebView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivBase = null;
    target.tvVersion = null;
    target.rlClearCache = null;
    target.rlUpVersion = null;
    target.rlMy = null;
    target.tvRegWeb = null;
    target.tvPrivacyWeb = null;

    // Removing each listener drops the reference that the anonymous listener holds to the
    // activity, before the view fields are cleared.
    ivBaseView.setOnClickListener(null);
    ivBaseView = null;
    rlClearCacheView.setOnClickListener(null);
    rlClearCacheView = null;
    rlUpVersionView.setOnClickListener(null);
    rlUpVersionView = null;
    rlMyView.setOnClickListener(null);
    rlMyView = null;
    tvRegWebView.setOnClickListener(null);
    tvRegWebView = null;
    tvPrivacyWebView.setOnClickListener(null);
    tvPrivacyWebView = null;

    // Clearing target is what makes the guard above reject a later unbind.
    this.target = null;
  }
}
