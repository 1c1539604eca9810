/*
 * Feeds a pager from a fixed list of prebuilt image views. A page is shown by adding its view to
 * the container, and that same view is returned as the page key, so the identity check in
 * isViewFromObject matches it.
 */
package com.xs.online.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    public List<ImageView> mViewList;

    /**
     * Leaves mViewList null, so it must be assigned before the pager calls getCount.
     */
    public ViewPagerAdapter(){}
    public ViewPagerAdapter(List<ImageView> views){
        mViewList = views;
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        container.addView(mViewList.get(position));

        return mViewList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mViewList.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
