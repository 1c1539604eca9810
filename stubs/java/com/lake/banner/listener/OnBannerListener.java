// Stand-in for the HBanner library's OnBannerListener: told the position of a tapped banner page.
package com.lake.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
