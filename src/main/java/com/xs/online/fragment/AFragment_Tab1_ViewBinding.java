/*
 * Connects AFragment_Tab1's view fields and click handling to its inflated layout. The constructor
 * looks up each id in source, casts the view, and stores it on the fragment. It gives btn_connect,
 * online_copy and rl_server a debouncing listener that forwards to onViewClicked. unbind undoes
 * all of this and works only once per binding.
 */
package com.xs.online.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.xs.online.R;
import com.xs.online.ui.RiseNumberTextView;

public class AFragment_Tab1_ViewBinding<T extends AFragment_Tab1> implements Unbinder {
  protected T target;

  private View btnConnectView;

  private View onlineCopyView;

  private View rlServerView;

  public AFragment_Tab1_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout. The description string names
    // the field and method in that error.
    view = finder.findRequiredView(source, R.id.btn_connect, "field 'btnConnect' and method 'onViewClicked'");
    target.btnConnect = finder.castView(view, R.id.btn_connect, "field 'btnConnect'", Button.class);
    // The view is kept here so unbind can clear its listener even after the fragment's field is
    // set to null.
    btnConnectView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap does not run
    // onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // findRequiredViewAsType does the lookup and the cast in a single step, for views that need no
    // listener.
    target.ivCircle = finder.findRequiredViewAsType(source, R.id.iv_circle, "field 'ivCircle'", ImageView.class);
    target.tvConnectState = finder.findRequiredViewAsType(source, R.id.tv_connect_state, "field 'tvConnectState'", RiseNumberTextView.class);
    target.onlineIp = finder.findRequiredViewAsType(source, R.id.online_ip, "field 'onlineIp'", TextView.class);
    view = finder.findRequiredView(source, R.id.online_copy, "field 'onlineCopy' and method 'onViewClicked'");
    target.onlineCopy = finder.castView(view, R.id.online_copy, "field 'onlineCopy'", ImageView.class);
    onlineCopyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.rlIp = finder.findRequiredViewAsType(source, R.id.rl_ip, "field 'rlIp'", RelativeLayout.class);
    view = finder.findRequiredView(source, R.id.rl_server, "field 'rlServer' and method 'onViewClicked'");
    target.rlServer = finder.castView(view, R.id.rl_server, "field 'rlServer'", RelativeLayout.class);
    rlServerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.chTime = finder.findRequiredViewAsType(source, R.id.ch_time, "field 'chTime'", Chronometer.class);
    target.tvDelay = finder.findRequiredViewAsType(source, R.id.tv_delay, "field 'tvDelay'", TextView.class);
    target.tvLose = finder.findRequiredViewAsType(source, R.id.tv_lose, "field 'tvLose'", TextView.class);
    target.tvServerName = finder.findRequiredViewAsType(source, R.id.tv_server_name, "field 'tvServerName'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // After the first call, target is null, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnConnect = null;
    target.ivCircle = null;
    target.tvConnectState = null;
    target.onlineIp = null;
    target.onlineCopy = null;
    target.rlIp = null;
    target.rlServer = null;
    target.chTime = null;
    target.tvDelay = null;
    target.tvLose = null;
    target.tvServerName = null;

    // Removing the listeners drops their captured reference to the fragment.
    btnConnectView.setOnClickListener(null);
    btnConnectView = null;
    onlineCopyView.setOnClickListener(null);
    onlineCopyView = null;
    rlServerView.setOnClickListener(null);
    rlServerView = null;

    // Clearing target is what marks this binding as already unbound.
    this.target = null;
  }
}
