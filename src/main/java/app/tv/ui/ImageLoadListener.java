/*
 * Glide request listener for a HomeActivity image: when an image is ready it advances the
 * activity's view switcher, and a failed load changes nothing. Both callbacks return false, so
 * Glide still applies its default handling to the target.
 */
package app.tv.ui;

import com.bumptech.glide.load.engine.GlideException;

import com.melvizo.tvapp.HomeActivity;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.DataSource;

public class ImageLoadListener implements RequestListener {
    public final HomeActivity activity;

    public ImageLoadListener(HomeActivity activity) {
        this.activity   = activity;
    }
    
    @Override
    public boolean onLoadFailed(GlideException glideException, Object o, Target n, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Object drawable, Object o, Target n, DataSource d, boolean isFirstResource) {
        // This runs once for each ready resource, so every loaded image moves the switcher on by
        // one view.
        activity.switcher.showNext();
        return false;
    }
}
