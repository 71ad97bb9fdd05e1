/* Stand-in for Glide 4.9's BaseRequestOptions: only the members this app calls. */
package com.bumptech.glide.request;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public abstract class BaseRequestOptions<T extends BaseRequestOptions<T>> {
    private int placeholderId;
    private Transformation<Bitmap> transformation;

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

    /** Kept with the options; the stand-in shows the image untransformed. */
    public T transform(Transformation<Bitmap> transformation) {
        this.transformation = transformation;
        return self();
    }

    public T apply(BaseRequestOptions<?> o) {
        if (o.placeholderId != 0) {
            placeholderId = o.placeholderId;
        }
        if (o.transformation != null) {
            transformation = o.transformation;
        }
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
