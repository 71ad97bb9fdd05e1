/*
 * A Glide RequestListener that observes loads without acting on them. Both callbacks return false,
 * so Glide goes on with its default handling. The constructor ignores its argument.
 */
package app.tv.ui;

import android.graphics.drawable.Drawable;

public class ImageLoadListener2 implements com.bumptech.glide.request.RequestListener {
    
    public ImageLoadListener2(MovieCatalogLoader activity) {
    }

    @Override
    public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException exception, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable) resource;
        return false;
    }
}
