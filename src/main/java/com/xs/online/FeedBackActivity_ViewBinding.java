/*
 * Looks up the base image, the feedback input and the submit button by id and stores them in
 * FeedBackActivity's fields. Clicks on the image and the button go to its onViewClicked. unbind
 * reverses this once and throws on a second call.
 */
package com.xs.online;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

public class FeedBackActivity_ViewBinding<T extends FeedBackActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the two click listeners.
   */
  private View ivBaseView;

  private View btnFeedbackView;

  public FeedBackActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.iv_base, "field 'ivBase' and method 'onViewClicked'");
    target.ivBase = finder.castView(view, R.id.iv_base, "field 'ivBase'", ImageView.class);
    ivBaseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The input gets no listener; a missing id or a wrong type fails the whole bind here.
    target.etFeedback = finder.findRequiredViewAsType(source, R.id.et_feedback, "field 'etFeedback'", EditText.class);
    view = finder.findRequiredView(source, R.id.btn_feedback, "field 'btnFeedback' and method 'onViewClicked'");
    target.btnFeedback = finder.castView(view, R.id.btn_feedback, "field 'btnFeedback'", Button.class);
    btnFeedbackView = view;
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
    // target is nulled at the end of unbind, so a repeated call stops here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivBase = null;
    target.etFeedback = null;
    target.btnFeedback = null;

    // Detaching the listeners drops the anonymous classes' hold on target.
    ivBaseView.setOnClickListener(null);
    ivBaseView = null;
    btnFeedbackView.setOnClickListener(null);
    btnFeedbackView = null;

    this.target = null;
  }
}
