/*
 * Binds AFragment's tab layout, view pager and menu icon from source into its fields, and sends
 * debounced clicks on the menu icon to onViewClicked with no arguments. The menu view is kept in
 * this binding so unbind can detach its listener. unbind clears every field and throws if the
 * binding was already cleared.
 */
package com.xs.online.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.google.android.material.tabs.TabLayout;
import com.xs.online.R;

public class AFragment_ViewBinding<T extends AFragment> implements Unbinder {
  protected T target;

  private View ivMenuView;

  public AFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.tabLayout = finder.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.pager = finder.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    view = finder.findRequiredView(source, R.id.iv_menu, "field 'ivMenu' and method 'onViewClicked'");
    target.ivMenu = finder.castView(view, R.id.iv_menu, "field 'ivMenu'", ImageView.class);
    ivMenuView = view;
    // Debounced so that rapid repeat taps on the menu icon call onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tabLayout = null;
    target.pager = null;
    target.ivMenu = null;

    ivMenuView.setOnClickListener(null);
    ivMenuView = null;

    this.target = null;
  }
}
