/*
 * Fills HelpActivity's four view fields from the source view tree and routes a click on any of
 * them to onViewClicked(View). unbind nulls the fields, removes the four listeners and clears the
 * target, so it may run only once.
 */
package com.xs.online;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

public class HelpActivity_ViewBinding<T extends HelpActivity> implements Unbinder {
  protected T target;

  private View ivBaseView;

  private View rlHelpView;

  private View rlFeedbackView;

  private View rlQqView;

  public HelpActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description if the layout lacks the id; each view is
    // also stored in a private field for unbind.
    view = finder.findRequiredView(source, R.id.iv_base, "field 'ivBase' and method 'onViewClicked'");
    target.ivBase = finder.castView(view, R.id.iv_base, "field 'ivBase'", ImageView.class);
    ivBaseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four listeners pass the clicked view on, so HelpActivity tells the rows apart by id.
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_help, "field 'rlHelp' and method 'onViewClicked'");
    target.rlHelp = finder.castView(view, R.id.rl_help, "field 'rlHelp'", RelativeLayout.class);
    rlHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_feedback, "field 'rlFeedback' and method 'onViewClicked'");
    target.rlFeedback = finder.castView(view, R.id.rl_feedback, "field 'rlFeedback'", RelativeLayout.class);
    rlFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_qq, "field 'rlQq' and method 'onViewClicked'");
    target.rlQq = finder.castView(view, R.id.rl_qq, "field 'rlQq'", RelativeLayout.class);
    rlQqView = view;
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
    // The target is nulled at the end of unbind, so calling it again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivBase = null;
    target.rlHelp = null;
    target.rlFeedback = null;
    target.rlQq = null;

    // Detaching the listeners stops the views from keeping the activity reachable after unbind.
    ivBaseView.setOnClickListener(null);
    ivBaseView = null;
    rlHelpView.setOnClickListener(null);
    rlHelpView = null;
    rlFeedbackView.setOnClickListener(null);
    rlFeedbackView = null;
    rlQqView.setOnClickListener(null);
    rlQqView = null;

    this.target = null;
  }
}
