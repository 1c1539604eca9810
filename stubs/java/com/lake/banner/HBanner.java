// Stand-in for the HBanner library's HBanner view: a pager of video and image pages. start() makes
// one page per ViewItemBean through the video loader (type 0) or the image loader (type 1); the
// pager swipes when setViewPagerIsScroll(true) and advances by itself only when isAutoPlay(true);
// a tap on a page reports its position to the OnBannerListener; pages go to the loader's onDestroy
// when the view detaches. Banner style and titles are accepted but nothing extra is drawn.
package com.lake.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lake.banner.listener.OnBannerListener;
import com.lake.banner.loader.ViewItemBean;
import com.lake.banner.loader.ViewLoaderInterface;

import java.util.ArrayList;
import java.util.List;

public class HBanner extends FrameLayout {

    private static final long AUTO_PLAY_DELAY = 3000;

    private final BannerPager pager;
    private List<ViewItemBean> items = new ArrayList<>();
    private final List<View> pages = new ArrayList<>();
    private final List<ViewLoaderInterface> pageLoaders = new ArrayList<>();
    private ViewLoaderInterface<? extends View> videoLoader;
    private ViewLoaderInterface<? extends View> imageLoader;
    private int videoGravity;
    private int imageGravity;
    private boolean cache;
    private String cachePath;
    private boolean autoPlay;
    private OnBannerListener listener;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (pages.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % pages.size());
            }
            postDelayed(this, AUTO_PLAY_DELAY);
        }
    };

    public HBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new BannerPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public HBanner setViews(List<ViewItemBean> views) {
        items = views;
        return this;
    }

    public HBanner setBannerAnimation(ViewPager.PageTransformer transformer) {
        pager.setPageTransformer(true, transformer);
        return this;
    }

    public HBanner setBannerStyle(int style) {
        return this;
    }

    public HBanner setCache(boolean cache) {
        this.cache = cache;
        return this;
    }

    public HBanner setCachePath(String cachePath) {
        this.cachePath = cachePath;
        return this;
    }

    public HBanner setVideoGravity(int gravity) {
        videoGravity = gravity;
        return this;
    }

    public HBanner setImageGravity(int gravity) {
        imageGravity = gravity;
        return this;
    }

    public HBanner setVideoLoader(ViewLoaderInterface<? extends View> loader) {
        videoLoader = loader;
        return this;
    }

    public HBanner setImageLoader(ViewLoaderInterface<? extends View> loader) {
        imageLoader = loader;
        return this;
    }

    public HBanner setShowTitle(boolean show) {
        return this;
    }

    public HBanner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    public HBanner isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public HBanner setViewPagerIsScroll(boolean scroll) {
        pager.scroll = scroll;
        return this;
    }

    public HBanner start() {
        removeCallbacks(autoPlayTask);
        pages.clear();
        pageLoaders.clear();
        for (int i = 0; i < items.size(); i++) {
            ViewItemBean item = items.get(i);
            boolean video = item.getType() == 0;
            ViewLoaderInterface<? extends View> loader = video ? videoLoader : imageLoader;
            View page = makePage(loader, video ? videoGravity : imageGravity, item.getUrl());
            final int position = i;
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.OnBannerClick(position);
                    }
                }
            });
            pages.add(page);
            pageLoaders.add(loader);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pages.get(position);
                container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        if (autoPlay) {
            postDelayed(autoPlayTask, AUTO_PLAY_DELAY);
        }
        return this;
    }

    private <T extends View> View makePage(ViewLoaderInterface<T> loader, int gravity, Object url) {
        T view = loader.createView(getContext(), gravity);
        loader.onPrepared(getContext(), url, view, cache ? cachePath : null);
        return view;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(autoPlayTask);
        for (int i = 0; i < pages.size(); i++) {
            pageLoaders.get(i).onDestroy(pages.get(i));
        }
    }

    /**
     * A ViewPager whose swiping can be switched off; taps still reach the pages.
     */
    private static class BannerPager extends ViewPager {
        boolean scroll = true;

        BannerPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return scroll && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return scroll && super.onTouchEvent(ev);
        }
    }
}
