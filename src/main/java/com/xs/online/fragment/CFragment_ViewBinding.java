/*
 * Looks up each view of the target's layout by resource id and stores it in the matching field of
 * the target. For fifteen of the twenty-three views it also installs a debouncing click listener
 * that forwards every click to the single target.onViewClicked(View) method. The constructor must
 * run before the target reads any bound field. unbind() undoes the work: it nulls all twenty-three
 * target fields, detaches the fifteen listeners through views kept in this object's own fields,
 * then drops the target. The bound target is the only state the two methods share, so unbind() can
 * succeed once per instance.
 */
package com.xs.online.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.makeramen.roundedimageview.RoundedImageView;
import com.xs.online.R;

/**
 * Generic over T extends CFragment, so a subclass of CFragment can be passed as the target. The
 * target's fields are written directly, so they must be visible from this package.
 */
public class CFragment_ViewBinding<T extends CFragment> implements Unbinder {
  /**
   * Non-null from construction until unbind() completes; null afterwards marks the bindings as
   * cleared.
   */
  protected T target;

  /**
   * Kept here apart from target.ivIcon because unbind() nulls the target's fields before it
   * removes listeners, so the listener can only be reached through this copy. The same holds for
   * each ClickView field below.
   */
  private View ivIconClickView;

  private View tvNameClickView;

  private View tvMsgClickView;

  private View ivEditClickView;

  private View btnVipLookClickView;

  private View rlCodeClickView;

  private View rlShopClickView;

  private View rlHelpClickView;

  private View rlPassClickView;

  private View rlSettingClickView;

  private View rlExitClickView;

  private View ivMessageClickView;

  private View rlVipBgClickView;

  private View rlEditClickView;

  private View rlBbsClickView;

  public CFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredView fails with an IllegalStateException when the id is absent from source. The
    // description string names both the field and the click method, so that error says which
    // binding broke.
    view = finder.findRequiredView(source, R.id.iv_icon, "field 'ivIcon' and method 'onViewClicked'");
    // castView checks that the found view is a RoundedImageView. A different widget type in the
    // layout fails here rather than later in the fragment with a ClassCastException.
    target.ivIcon = finder.castView(view, R.id.iv_icon, "field 'ivIcon'", RoundedImageView.class);
    ivIconClickView = view;
    // The debouncing listener drops a repeated click that arrives before the previous one has been
    // handled, so a quick double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All fifteen listeners call this same method with the clicked view, so the target can
        // tell them apart only from v itself, for instance by its id.
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName' and method 'onViewClicked'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'", TextView.class);
    tvNameClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_msg, "field 'tvMsg' and method 'onViewClicked'");
    target.tvMsg = finder.castView(view, R.id.tv_msg, "field 'tvMsg'", TextView.class);
    tvMsgClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_edit, "field 'ivEdit' and method 'onViewClicked'");
    target.ivEdit = finder.castView(view, R.id.iv_edit, "field 'ivEdit'", ImageView.class);
    ivEditClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Display-only views: findRequiredViewAsType does the lookup and the type check in one step
    // and attaches no listener, so unbind() has nothing to detach for these five.
    target.tvScore = finder.findRequiredViewAsType(source, R.id.tv_score, "field 'tvScore'", TextView.class);
    target.tvVip = finder.findRequiredViewAsType(source, R.id.tv_vip, "field 'tvVip'", TextView.class);
    target.tvTime = finder.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvVipName = finder.findRequiredViewAsType(source, R.id.tv_vip_name, "field 'tvVipName'", TextView.class);
    target.tvVipTime = finder.findRequiredViewAsType(source, R.id.tv_vip_time, "field 'tvVipTime'", TextView.class);
    view = finder.findRequiredView(source, R.id.btn_vip_look, "field 'btnVipLook' and method 'onViewClicked'");
    target.btnVipLook = finder.castView(view, R.id.btn_vip_look, "field 'btnVipLook'", Button.class);
    btnVipLookClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Bound as an androidx CardView; a layout that uses another card class fails the type check
    // here.
    target.cvVip = finder.findRequiredViewAsType(source, R.id.cv_vip, "field 'cvVip'", CardView.class);
    view = finder.findRequiredView(source, R.id.rl_code, "field 'rlCode' and method 'onViewClicked'");
    target.rlCode = finder.castView(view, R.id.rl_code, "field 'rlCode'", RelativeLayout.class);
    rlCodeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_shop, "field 'rlShop' and method 'onViewClicked'");
    target.rlShop = finder.castView(view, R.id.rl_shop, "field 'rlShop'", RelativeLayout.class);
    rlShopClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_help, "field 'rlHelp' and method 'onViewClicked'");
    target.rlHelp = finder.castView(view, R.id.rl_help, "field 'rlHelp'", RelativeLayout.class);
    rlHelpClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_pass, "field 'rlPass' and method 'onViewClicked'");
    target.rlPass = finder.castView(view, R.id.rl_pass, "field 'rlPass'", RelativeLayout.class);
    rlPassClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_setting, "field 'rlSetting' and method 'onViewClicked'");
    target.rlSetting = finder.castView(view, R.id.rl_setting, "field 'rlSetting'", RelativeLayout.class);
    rlSettingClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_exit, "field 'rlExit' and method 'onViewClicked'");
    target.rlExit = finder.castView(view, R.id.rl_exit, "field 'rlExit'", RelativeLayout.class);
    rlExitClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_message, "field 'ivMessage' and method 'onViewClicked'");
    target.ivMessage = finder.castView(view, R.id.iv_message, "field 'ivMessage'", ImageView.class);
    ivMessageClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Two more display-only views, bound like tvScore and without a listener.
    target.tvMessageCont = finder.findRequiredViewAsType(source, R.id.tv_message_cont, "field 'tvMessageCont'", TextView.class);
    target.ivVipImg = finder.findRequiredViewAsType(source, R.id.iv_vip_img, "field 'ivVipImg'", ImageView.class);
    view = finder.findRequiredView(source, R.id.rl_vip_bg, "field 'rlVipBg' and method 'onViewClicked'");
    target.rlVipBg = finder.castView(view, R.id.rl_vip_bg, "field 'rlVipBg'", RelativeLayout.class);
    rlVipBgClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_edit, "field 'rlEdit' and method 'onViewClicked'");
    target.rlEdit = finder.castView(view, R.id.rl_edit, "field 'rlEdit'", RelativeLayout.class);
    rlEditClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The target field is named rl_bbs while its holder here is rlBbsClickView. Renaming the
    // target field means changing this assignment, the description strings and the matching null
    // assignment in unbind().
    view = finder.findRequiredView(source, R.id.rl_bbs, "field 'rl_bbs' and method 'onViewClicked'");
    target.rl_bbs = finder.castView(view, R.id.rl_bbs, "field 'rl_bbs'", RelativeLayout.class);
    rlBbsClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * Releases state in a fixed order: target fields, then listeners, then the target itself.
   */
  @Override
  public void unbind() {
    // The local copy lets the field be checked once and then used while this.target is still set.
    T target = this.target;
    // A second call finds null and throws: calling unbind() and then unbind() again fails on the
    // second call with "Bindings already cleared."
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling these fields lets the target outlive its views without holding references to them.
    target.ivIcon = null;
    target.tvName = null;
    target.tvMsg = null;
    target.ivEdit = null;
    target.tvScore = null;
    target.tvVip = null;
    target.tvTime = null;
    target.tvVipName = null;
    target.tvVipTime = null;
    target.btnVipLook = null;
    target.cvVip = null;
    target.rlCode = null;
    target.rlShop = null;
    target.rlHelp = null;
    target.rlPass = null;
    target.rlSetting = null;
    target.rlExit = null;
    target.ivMessage = null;
    target.tvMessageCont = null;
    target.ivVipImg = null;
    target.rlVipBg = null;
    target.rlEdit = null;
    target.rl_bbs = null;

    // Each anonymous listener captured the final constructor parameter target, so removing it
    // breaks the reference from the view back to the target. The views come from this object's
    // fields because the target's fields are already null at this point.
    ivIconClickView.setOnClickListener(null);
    ivIconClickView = null;
    tvNameClickView.setOnClickListener(null);
    tvNameClickView = null;
    tvMsgClickView.setOnClickListener(null);
    tvMsgClickView = null;
    ivEditClickView.setOnClickListener(null);
    ivEditClickView = null;
    btnVipLookClickView.setOnClickListener(null);
    btnVipLookClickView = null;
    rlCodeClickView.setOnClickListener(null);
    rlCodeClickView = null;
    rlShopClickView.setOnClickListener(null);
    rlShopClickView = null;
    rlHelpClickView.setOnClickListener(null);
    rlHelpClickView = null;
    rlPassClickView.setOnClickListener(null);
    rlPassClickView = null;
    rlSettingClickView.setOnClickListener(null);
    rlSettingClickView = null;
    rlExitClickView.setOnClickListener(null);
    rlExitClickView = null;
    ivMessageClickView.setOnClickListener(null);
    ivMessageClickView = null;
    rlVipBgClickView.setOnClickListener(null);
    rlVipBgClickView = null;
    rlEditClickView.setOnClickListener(null);
    rlEditClickView = null;
    rlBbsClickView.setOnClickListener(null);
    rlBbsClickView = null;

    // Cleared last; this null is what the guard at the top of unbind() checks on any later call.
    this.target = null;
  }
}
