/*
 * Glide request listener that, once an image is ready, steps both of the host activity's switcher
 * views, vs and vs2, back one child. All drawing and error handling is left to Glide.
 */
package app.tv.ui;

import android.graphics.drawable.Drawable;

public class FlipperLoadListener implements com.bumptech.glide.request.RequestListener {

    public final MovieCatalogLoader host;

    @Override
    public boolean onResourceReady(Object value, Object model, com.bumptech.glide.request.target.Target target, com.bumptech.glide.load.DataSource dataSource, boolean firstResource) {
        Drawable d =(Drawable)value;

        host.activity.vs.showPrevious();
        host.activity.vs2.showPrevious();
        // Returning false lets Glide still put the image into its target.
        return false;
    }

    @Override
    public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException error, Object model, com.bumptech.glide.request.target.Target target, boolean firstResource) {
        return false;
    }
    public FlipperLoadListener(MovieCatalogLoader movieCatalogLoaderClass){
        this.host = movieCatalogLoaderClass;
    }
}
