// Stand-in for the FloatMenu library's FloatItem: one entry of the float menu's row (title, title
// colour, background colour, icon, and the number shown in its red dot).
package com.yw.game.floatmenu;

import android.graphics.Bitmap;

public class FloatItem {
    final String title;
    final int titleColor;
    final int bgColor;
    final Bitmap icon;
    public String dotNum;

    public FloatItem(String title, int titleColor, int bgColor, Bitmap icon, String dotNum) {
        this.title = title;
        this.titleColor = titleColor;
        this.bgColor = bgColor;
        this.icon = icon;
        this.dotNum = dotNum;
    }

    public String getTitle() {
        return title;
    }
}
