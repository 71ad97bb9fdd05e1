/* Stand-in for Glide 4.9's ViewTarget: only the members this app and the stand-in use. */
package com.bumptech.glide.request.target;

import android.view.View;

public abstract class ViewTarget<T extends View, Z> implements Target<Z> {
    protected final T view;

    public ViewTarget(T view) {
        // Glide throws on a null view; this stub keeps it.
        this.view = view;
    }

    public T getView() {
        return view;
    }
}
