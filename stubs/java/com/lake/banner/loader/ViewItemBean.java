// Stand-in for the HBanner library's ViewItemBean: one banner item, type 0 video or 1 image, and
// the url (any object the loader understands, e.g. a Uri) handed to the loader's onPrepared.
package com.lake.banner.loader;

public class ViewItemBean {
    private final int type;
    private final Object url;

    public ViewItemBean(int type, Object url) {
        this.type = type;
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public Object getUrl() {
        return url;
    }
}
