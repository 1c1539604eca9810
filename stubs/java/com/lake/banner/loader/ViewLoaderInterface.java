// Stand-in for the HBanner library's ViewLoaderInterface: makes and fills the view of one banner
// page (createView with the gravity set for its kind, onPrepared with the item's url and the cache
// path) and is handed the view back in onDestroy when the banner detaches.
package com.lake.banner.loader;

import android.content.Context;
import android.view.View;

public interface ViewLoaderInterface<T extends View> {
    T createView(Context context, int gravity);

    void onPrepared(Context context, Object path, T view, String cachePath);

    void onDestroy(T view);
}
