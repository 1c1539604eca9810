/*
 * Connects ServerActivity's annotated fields to views found in the given source and routes clicks
 * on iv_base to onViewClicked. unbind later nulls those fields and removes the click listener so
 * the views can be released. Binding happens in the constructor, and unbind works once.
 */
package com.xs.online;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.xs.online.ui.AlwaysMarqueeTextView;

public class ServerActivity_ViewBinding<T extends ServerActivity> implements Unbinder {
  protected T target;

  private View view2131230936;

  public ServerActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, naming the field and method in its message.
    view = finder.findRequiredView(source, R.id.iv_base, "field 'ivBase' and method 'onViewClicked'");
    target.ivBase = finder.castView(view, R.id.iv_base, "field 'ivBase'", ImageView.class);
    view2131230936 = view;
    // DebouncingOnClickListener filters rapid repeat clicks before it calls doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.listServer = finder.findRequiredViewAsType(source, R.id.list_server, "field 'listServer'", ListView.class);
    target.tvGg = finder.findRequiredViewAsType(source, R.id.tv_gg, "field 'tvGg'", AlwaysMarqueeTextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because target was nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivBase = null;
    target.tvTitle = null;
    target.listServer = null;
    target.tvGg = null;

    view2131230936.setOnClickListener(null);
    view2131230936 = null;

    this.target = null;
  }
}
