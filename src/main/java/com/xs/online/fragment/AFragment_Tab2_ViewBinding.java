/*
 * Wires the views of AFragment_Tab2's layout into its fields and routes clicks to its
 * onViewClicked. The constructor looks up each id in source through the Finder and sets the
 * matching field; a required view that is missing makes the lookup fail. Three clickable views get
 * debounced listeners and are kept in this binding. unbind undoes all of this and may be called
 * only once.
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

/**
 * Held until unbind; null afterwards marks the binding as cleared.
 */
public class AFragment_Tab2_ViewBinding<T extends AFragment_Tab2> implements Unbinder {
  protected T target;

  /**
   * Views that carry click listeners are kept in these fields so unbind can detach the listeners.
   */
  private View btnConnectView;

  private View onlineCopyView;

  private View rlServerView;

  public AFragment_Tab2_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The description string names the field and method for the Finder's error message when the id
    // is absent.
    view = finder.findRequiredView(source, R.id.btn_connect, "field 'btnConnect' and method 'onViewClicked'");
    target.btnConnect = finder.castView(view, R.id.btn_connect, "field 'btnConnect'", Button.class);
    btnConnectView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a double tap reaches
    // onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivCircle = finder.findRequiredViewAsType(source, R.id.iv_circle, "field 'ivCircle'", ImageView.class);
    target.tvConnectState = finder.findRequiredViewAsType(source, R.id.tv_connect_state, "field 'tvConnectState'", RiseNumberTextView.class);
    target.onlineIp = finder.findRequiredViewAsType(source, R.id.online_ip, "field 'onlineIp'", TextView.class);
    // online_copy goes to the same onViewClicked, which switches on the view id.
    view = finder.findRequiredView(source, R.id.online_copy, "field 'onlineCopy' and method 'onViewClicked'");
    target.onlineCopy = finder.castView(view, R.id.online_copy, "field 'onlineCopy'", ImageView.class);
    onlineCopyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rlIp = finder.findRequiredViewAsType(source, R.id.rl_ip, "field 'rlIp'", RelativeLayout.class);
    view = finder.findRequiredView(source, R.id.rl_server, "field 'rlServer' and method 'onViewClicked'");
    target.rlServer = finder.castView(view, R.id.rl_server, "field 'rlServer'", RelativeLayout.class);
    rlServerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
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
    // A second unbind throws instead of passing silently.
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

    // Detaching the listeners means the views no longer call into target.
    btnConnectView.setOnClickListener(null);
    btnConnectView = null;
    onlineCopyView.setOnClickListener(null);
    onlineCopyView = null;
    rlServerView.setOnClickListener(null);
    rlServerView = null;

    this.target = null;
  }
}
