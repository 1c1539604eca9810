// Stand-in for the FloatMenu library's FloatLogoMenu: an overlay window (WindowManager,
// TYPE_APPLICATION_OVERLAY) with the logo at the left (defaultLocation 0) or right (any other
// value) edge; a tap on the logo opens or closes the FloatMenuView row of items beside it. The
// row's background is the given drawable, else backMenuColor (rounded when drawCicleMenuBg).
// hide() and destroyFloat() remove the window; setFloatItemList redraws the items.
package com.yw.game.floatmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

public class FloatLogoMenu {

    private final WindowManager windowManager;
    private final LinearLayout root;
    private final FloatMenuView menuView;
    private boolean shown;

    private FloatLogoMenu(Builder b, FloatMenuView.OnMenuClickListener listener) {
        Context context = b.context != null ? b.context : b.activity;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        float density = context.getResources().getDisplayMetrics().density;
        boolean left = b.defaultLocation == 0;

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);

        ImageView logo = new ImageView(context);
        logo.setImageBitmap(b.logo);
        logo.setContentDescription("悬浮球");
        int logoSize = (int) (48 * density + 0.5f);

        menuView = new FloatMenuView(context, b.drawRedPointNum, listener);
        if (b.bgDrawable != null) {
            menuView.setBackground(b.bgDrawable);
        } else {
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(b.backMenuColor);
            bg.setCornerRadius(b.drawCicleMenuBg ? logoSize / 2f : 0);
            menuView.setBackground(bg);
        }
        menuView.setItems(b.floatItems);

        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuView.toggle();
            }
        });
        if (left) {
            root.addView(logo, new LinearLayout.LayoutParams(logoSize, logoSize));
            root.addView(menuView);
        } else {
            root.addView(menuView);
            root.addView(logo, new LinearLayout.LayoutParams(logoSize, logoSize));
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = (left ? Gravity.START : Gravity.END) | Gravity.CENTER_VERTICAL;
        windowManager.addView(root, params);
        shown = true;
    }

    public void hide() {
        if (shown) {
            shown = false;
            windowManager.removeView(root);
        }
    }

    public void destroyFloat() {
        hide();
    }

    public void setFloatItemList(List<FloatItem> items) {
        menuView.setItems(items);
    }

    public static class Builder {
        private Activity activity;
        private Context context;
        private Bitmap logo;
        private boolean drawCicleMenuBg;
        private int backMenuColor;
        private Drawable bgDrawable;
        private List<FloatItem> floatItems;
        private int defaultLocation;
        private boolean drawRedPointNum;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder withContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder logo(Bitmap logo) {
            this.logo = logo;
            return this;
        }

        public Builder drawCicleMenuBg(boolean draw) {
            drawCicleMenuBg = draw;
            return this;
        }

        public Builder backMenuColor(int color) {
            backMenuColor = color;
            return this;
        }

        public Builder setBgDrawable(Drawable drawable) {
            bgDrawable = drawable;
            return this;
        }

        public Builder setFloatItems(List<FloatItem> items) {
            floatItems = items;
            return this;
        }

        public Builder defaultLocation(int location) {
            defaultLocation = location;
            return this;
        }

        public Builder drawRedPointNum(boolean draw) {
            drawRedPointNum = draw;
            return this;
        }

        public FloatLogoMenu showWithListener(FloatMenuView.OnMenuClickListener listener) {
            return new FloatLogoMenu(this, listener);
        }
    }
}
