/*
 * Looks up six views by id in the given source, stores them in the activity's fields, and routes
 * clicks on the base image, icon image, icon row and edit button to the activity's onViewClicked.
 * The constructor does all the binding at once. unbind may run only once afterwards: it nulls the
 * activity's six fields and detaches the four click listeners.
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

public class EditUserActivity_ViewBinding<T extends EditUserActivity> implements Unbinder {
  protected T target;

  /**
   * The raw views that got click listeners are kept here so unbind can detach those listeners
   * after the activity's typed fields are cleared.
   */
  private View ivBaseView;

  private View ivIconView;

  private View rlIconView;

  private View btnEditView;

  /**
   * Each required lookup fails if the source has no view with that id, and castView fails on a
   * wrong type; the description string names the field in that error. Binding stops at the first
   * failure, and fields assigned before it stay set.
   */
  public EditUserActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.iv_base, "field 'ivBase' and method 'onViewClicked'");
    target.ivBase = finder.castView(view, R.id.iv_base, "field 'ivBase'", ImageView.class);
    ivBaseView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // reaches onViewClicked once; the activity tells the views apart by their id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_icon, "field 'ivIcon' and method 'onViewClicked'");
    // The icon is typed as RoundedImageView, so the layout must use that class at this id.
    target.ivIcon = finder.castView(view, R.id.iv_icon, "field 'ivIcon'", RoundedImageView.class);
    ivIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_icon, "field 'rlIcon' and method 'onViewClicked'");
    target.rlIcon = finder.castView(view, R.id.rl_icon, "field 'rlIcon'", RelativeLayout.class);
    rlIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The nickname field and the user id text only get typed fields and no click listener, so
    // unbind has no listener of theirs to clear.
    target.etNickName = finder.findRequiredViewAsType(source, R.id.etNickName, "field 'etNickName'", EditText.class);
    view = finder.findRequiredView(source, R.id.btn_edit, "field 'btnEdit' and method 'onViewClicked'");
    target.btnEdit = finder.castView(view, R.id.btn_edit, "field 'btnEdit'", Button.class);
    btnEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvUserId = finder.findRequiredViewAsType(source, R.id.tv_user_id, "field 'tvUserId'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws here instead of touching the cleared
    // view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivBase = null;
    target.ivIcon = null;
    target.rlIcon = null;
    target.etNickName = null;
    target.btnEdit = null;
    target.tvUserId = null;

    // Removing the listeners drops the anonymous classes' hold on target, so these views no longer
    // keep the activity reachable through them.
    ivBaseView.setOnClickListener(null);
    ivBaseView = null;
    ivIconView.setOnClickListener(null);
    ivIconView = null;
    rlIconView.setOnClickListener(null);
    rlIconView = null;
    btnEditView.setOnClickListener(null);
    btnEditView = null;

    // Cleared last, because this is the marker the guard above checks.
    this.target = null;
  }
}
