/*
 * Butter Knife binding for BFragment. The constructor looks up each required view in source,
 * writes it into the fragment's fields, and routes clicks on the two linear layouts to
 * onViewClicked. unbind reverses this by nulling every field and detaching both click listeners,
 * and it may be called only once.
 */
package com.xs.online.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.google.android.material.tabs.TabLayout;
import com.xs.online.R;
import com.youth.banner.Banner;

public class BFragment_ViewBinding<T extends BFragment> implements Unbinder {
  protected T target;

  /**
   * The clickable views are kept here so that unbind can remove their listeners after the target
   * fields are cleared.
   */
  private View view2131230972;

  private View view2131230973;

  public BFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // A missing id or a view of another type makes this lookup fail, so the layout must contain
    // all five ids.
    target.tabLayout = finder.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.pager = finder.findRequiredViewAsType(source, R.id.page, "field 'pager'", ViewPager.class);
    target.banner = finder.findRequiredViewAsType(source, R.id.banner, "field 'banner'", Banner.class);
    view = finder.findRequiredView(source, R.id.ll_chat, "field 'llChat' and method 'onViewClicked'");
    target.llChat = finder.castView(view, R.id.ll_chat, "field 'llChat'", LinearLayout.class);
    view2131230972 = view;
    // The debouncing listener filters rapid repeat clicks, and doClick passes on the tapped view
    // so onViewClicked can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_comm, "field 'llComm' and method 'onViewClicked'");
    target.llComm = finder.castView(view, R.id.ll_comm, "field 'llComm'", LinearLayout.class);
    view2131230973 = view;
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
    // target doubles as the bound flag, so a second unbind call finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tabLayout = null;
    target.pager = null;
    target.banner = null;
    target.llChat = null;
    target.llComm = null;

    view2131230972.setOnClickListener(null);
    view2131230972 = null;
    view2131230973.setOnClickListener(null);
    view2131230973 = null;

    this.target = null;
  }
}
