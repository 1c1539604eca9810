package com.xs.online.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that counts up from 0 to a number: withNumber(n).start(). Any other text set while
 * it counts stops the count, so the new text stays.
 */
public class RiseNumberTextView extends TextView {
    /**
     * One second per count, whatever the number.
     */
    private static final long DURATION = 1000;
    private int number;
    private ValueAnimator animator;
    private boolean counting;

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only stores the number; nothing changes on screen until start().
     */
    public RiseNumberTextView withNumber(int number) {
        this.number = number;
        return this;
    }

    public void start() {
        if (animator != null) {
            animator.cancel();
        }
        // Always counts from 0, also when a count is running; a negative number counts down.
        animator = ValueAnimator.ofInt(0, number);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // counting marks this setText as the count's own, so the override below does not
                // cancel the count.
                counting = true;
                setText(String.valueOf(animation.getAnimatedValue()));
                counting = false;
            }
        });
        animator.start();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Also called by TextView's constructor, before animator is assigned.
        if (!counting && animator != null) {
            animator.cancel();
            animator = null;
        }
        super.setText(text, type);
    }
}
