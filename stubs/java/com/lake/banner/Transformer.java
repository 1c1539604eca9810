// Stand-in for the HBanner library's Transformer: the page animations for setBannerAnimation.
// Default is the pager's plain slide.
package com.lake.banner;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class Transformer {
    public static final ViewPager.PageTransformer Default = new ViewPager.PageTransformer() {
        @Override
        public void transformPage(View page, float position) {
            // plain slide: the page keeps its place, scale and alpha
        }
    };
}
