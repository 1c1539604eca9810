// Stand-in for the FloatMenu library's FloatMenuView: the row of items that the float logo opens.
// Each item shows its icon, its title and, when red-dot numbers are on, a red dot with dotNum; the
// item view's content description is its title. A tap on item i closes the row and calls
// onItemClick(i, title); dismiss() is called whenever the row closes.
package com.yw.game.floatmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class FloatMenuView extends LinearLayout {

    public interface OnMenuClickListener {
        void onItemClick(int position, String itemStr);

        void dismiss();
    }

    private final boolean drawRedPointNum;
    private final OnMenuClickListener listener;

    FloatMenuView(Context context, boolean drawRedPointNum, OnMenuClickListener listener) {
        super(context);
        this.drawRedPointNum = drawRedPointNum;
        this.listener = listener;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setVisibility(GONE);
    }

    void setItems(List<FloatItem> items) {
        removeAllViews();
        if (items == null) {
            return;
        }
        int pad = dp(6);
        for (int i = 0; i < items.size(); i++) {
            final FloatItem item = items.get(i);
            final int position = i;
            LinearLayout itemView = new LinearLayout(getContext());
            itemView.setOrientation(VERTICAL);
            itemView.setGravity(Gravity.CENTER_HORIZONTAL);
            itemView.setPadding(pad, pad, pad, pad);
            itemView.setBackgroundColor(item.bgColor);
            itemView.setContentDescription(item.title);

            FrameLayout iconBox = new FrameLayout(getContext());
            ImageView icon = new ImageView(getContext());
            icon.setImageBitmap(item.icon);
            iconBox.addView(icon, new FrameLayout.LayoutParams(dp(32), dp(32)));
            if (drawRedPointNum && item.dotNum != null && !item.dotNum.isEmpty()) {
                TextView dot = new TextView(getContext());
                dot.setText(item.dotNum);
                dot.setTextSize(9);
                dot.setTextColor(Color.WHITE);
                dot.setGravity(Gravity.CENTER);
                GradientDrawable red = new GradientDrawable();
                red.setShape(GradientDrawable.OVAL);
                red.setColor(Color.RED);
                dot.setBackground(red);
                iconBox.addView(dot, new FrameLayout.LayoutParams(dp(14), dp(14), Gravity.TOP | Gravity.END));
            }
            itemView.addView(iconBox);

            TextView title = new TextView(getContext());
            title.setText(item.title);
            title.setTextColor(item.titleColor);
            title.setTextSize(11);
            itemView.addView(title);

            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                    if (listener != null) {
                        listener.onItemClick(position, item.title);
                    }
                }
            });
            addView(itemView);
        }
    }

    void toggle() {
        if (getVisibility() == VISIBLE) {
            close();
        } else {
            setVisibility(VISIBLE);
        }
    }

    void close() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        setVisibility(GONE);
        if (listener != null) {
            listener.dismiss();
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
