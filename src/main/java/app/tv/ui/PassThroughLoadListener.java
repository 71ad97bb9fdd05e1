/*
 * Glide request listener that takes no action. Both callbacks return false so Glide applies its
 * normal handling, and the constructor ignores its argument.
 */
package app.tv.ui;

import android.graphics.drawable.Drawable;

public class PassThroughLoadListener implements com.bumptech.glide.request.RequestListener {

    public PassThroughLoadListener(MovieCatalogLoader movieCatalogLoaderClass){

    }

    @Override
    public boolean onResourceReady(Object value, Object model, com.bumptech.glide.request.target.Target target, com.bumptech.glide.load.DataSource dataSource, boolean firstResource) {
        // The cast throws a ClassCastException if the loaded resource is not a Drawable.
        Drawable d =(Drawable)value;

        return false;
    }


    @Override
    public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException error, Object model, com.bumptech.glide.request.target.Target target, boolean firstResource) {
        return false;
    }
}
