/*
 * Loads one image URL into two background views of the home screen, timed by an animation: into
 * pageBackground when it starts and into pageBackground2 when it ends. Both loads use the same
 * options, a cross-fade transition, corners rounded with a radius of 50 pixels, and full disk
 * caching, so the second load can be served from the cache.
 */
package app.tv.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.melvizo.tvapp.Tv_Home;

public class PosterAnimatorListener extends AnimatorListenerAdapter {
    public final Tv_Home home;
    public final String imageUrl;

    public PosterAnimatorListener(Tv_Home home, String imageUrl) {
        this.home = home;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // The application context ties the request to the app's lifetime rather than to the home
        // activity.
        RequestBuilder<Drawable> request = Glide.with(home.getApplicationContext())
                .load(imageUrl);
        request.transition(DrawableTransitionOptions.withCrossFade());
        request.apply(RequestOptions.bitmapTransform(new RoundedCorners(50))).diskCacheStrategy(DiskCacheStrategy.ALL).into(home.pageBackground);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Same URL and options as at the start; only the target view differs.
        RequestBuilder<Drawable> request = Glide.with(home.getApplicationContext())
                .load(imageUrl);
        request.transition(DrawableTransitionOptions.withCrossFade());
        request.apply(RequestOptions.bitmapTransform(new RoundedCorners(50))).diskCacheStrategy(DiskCacheStrategy.ALL).into(home.pageBackground2);
    }
}
