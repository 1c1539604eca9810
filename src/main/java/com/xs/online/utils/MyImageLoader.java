/*
 * Supplies a banner library with ImageView pages: each view's scale type is chosen by position
 * from the gravity value, and Glide loads the given url or object into the view when its page is
 * prepared.
 */
package com.xs.online.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lake.banner.loader.ViewLoaderInterface;

public class MyImageLoader implements ViewLoaderInterface<ImageView> {

    @Override
    public ImageView createView(Context context, int gravity) {
        ImageView imageView = new ImageView(context);
        // gravity is used as an index into ScaleType.values(), so it must lie within the enum's
        // range or an ArrayIndexOutOfBoundsException is thrown.
        imageView.setScaleType(ImageView.ScaleType.values()[gravity]);
        return imageView;
    }

    @Override
    public void onPrepared(Context context,Object url, ImageView imageView, String cachePath) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void onDestroy(ImageView view) {
        // Nothing is released from the view itself; only a garbage collection is requested.
        System.gc();
    }
}
