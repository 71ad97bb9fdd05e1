/* Stand-in for Glide 4.9's BaseRequestOptions: only the members this app calls. */
package com.bumptech.glide.request;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public abstract class BaseRequestOptions<T extends BaseRequestOptions<T>> {
    private int placeholderId;

    public T placeholder(int resourceId) {
        this.placeholderId = resourceId;
        return self();
    }

    /** The stand-in always decodes at the original size (the only size this app asks for). */
    public T override(int width, int height) {
        return self();
    }

    /** The stand-in keeps no disk cache: every strategy fetches again. */
    public T diskCacheStrategy(DiskCacheStrategy strategy) {
        return self();
    }

    /** The only options this app applies are transformations (RequestOptions.bitmapTransform), which the
     *  stand-in does not apply: the image is shown untransformed. */
    public T apply(BaseRequestOptions<?> o) {
        return self();
    }

    public final int getPlaceholderId() {
        return placeholderId;
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
