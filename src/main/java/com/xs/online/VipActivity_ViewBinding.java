/*
 * Looks up VipActivity's views by resource id when constructed and writes them into the activity's
 * fields; unbind undoes this. Four of those views also get a DebouncingOnClickListener that
 * forwards to target.onViewClicked. They are kept in private fields so unbind can detach the
 * listeners after the target's fields are cleared. The Finder decides how views are found in the
 * source object. Every lookup is a required one, so a missing id fails while the binding is being
 * built.
 */
package com.xs.online;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Binds the views of VipActivity; the back icon and the code, shop and sign-in buttons share
 * onViewClicked.
 */
public class VipActivity_ViewBinding<T extends VipActivity> implements Unbinder {
  /**
   * Bound activity; it becomes null after unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the click listener, since the target's own field is cleared
   * first.
   */
  private View ivBaseView;

  private View btnCodeView;

  private View btnShopView;

  private View btnSingView;

  public VipActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The description string is used in the error message when the view is missing or has the
    // wrong type.
    view = finder.findRequiredView(source, R.id.iv_base, "field 'ivBase' and method 'onViewClicked'");
    target.ivBase = finder.castView(view, R.id.iv_base, "field 'ivBase'", ImageView.class);
    ivBaseView = view;
    // Debouncing means a quick double tap normally reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the clicked view, so onViewClicked can tell the four sources apart by id.
        target.onViewClicked(p0);
      }
    });
    target.ivIcon = finder.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", RoundedImageView.class);
    target.tvVipName = finder.findRequiredViewAsType(source, R.id.tv_vip_name, "field 'tvVipName'", TextView.class);
    target.tvVipTime = finder.findRequiredViewAsType(source, R.id.tv_vip_time, "field 'tvVipTime'", TextView.class);
    target.rlVipBg = finder.findRequiredViewAsType(source, R.id.rl_vip_bg, "field 'rlVipBg'", RelativeLayout.class);
    target.etCode = finder.findRequiredViewAsType(source, R.id.et_code, "field 'etCode'", EditText.class);
    view = finder.findRequiredView(source, R.id.btn_code, "field 'btnCode' and method 'onViewClicked'");
    target.btnCode = finder.castView(view, R.id.btn_code, "field 'btnCode'", Button.class);
    btnCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_shop, "field 'btnShop' and method 'onViewClicked'");
    target.btnShop = finder.castView(view, R.id.btn_shop, "field 'btnShop'", Button.class);
    btnShopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_sing, "field 'btnSing' and method 'onViewClicked'");
    target.btnSing = finder.castView(view, R.id.btn_sing, "field 'btnSing'", Button.class);
    btnSingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rlBottom = finder.findRequiredViewAsType(source, R.id.rl_bottom, "field 'rlBottom'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call fails fast instead of writing to a released target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivBase = null;
    target.ivIcon = null;
    target.tvVipName = null;
    target.tvVipTime = null;
    target.rlVipBg = null;
    target.etCode = null;
    target.btnCode = null;
    target.btnShop = null;
    target.btnSing = null;
    target.rlBottom = null;

    // Listeners are detached through the kept views because the target's fields are already null
    // at this point.
    ivBaseView.setOnClickListener(null);
    ivBaseView = null;
    btnCodeView.setOnClickListener(null);
    btnCodeView = null;
    btnShopView.setOnClickListener(null);
    btnShopView = null;
    btnSingView.setOnClickListener(null);
    btnSingView = null;

    // Cleared last, so the guard above trips on any later call.
    this.target = null;
  }
}
