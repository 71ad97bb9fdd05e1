/*
 * Glide request listener: when an image is ready, it advances both view switchers of the catalog
 * loader's activity to their next child, and a failed load changes nothing. Both methods return
 * false, so Glide still delivers the result to its target as usual.
 */
package app.tv.ui;

import android.graphics.drawable.Drawable;

public class ImageReadyListener implements com.bumptech.glide.request.RequestListener {
    public final MovieCatalogLoader owner;
    public ImageReadyListener(MovieCatalogLoader o) { this.owner = o; }

    @Override public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object m, com.bumptech.glide.request.target.Target t, boolean f) { return false; }

    @Override
    public boolean onResourceReady(Object resource, Object m, com.bumptech.glide.request.target.Target t, com.bumptech.glide.load.DataSource s, boolean f) {
        Drawable d = (Drawable) resource;
        owner.activity.vs.showNext();
        owner.activity.vs2.showNext();
        return false;
    }
}
