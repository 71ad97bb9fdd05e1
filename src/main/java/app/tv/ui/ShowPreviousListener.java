/*
 * A Glide request listener for the home screen. When an image is ready, it moves the activity's
 * switcher back to its previous view; a failed load does nothing extra. Both methods return false,
 * so Glide still delivers the image or the error to the target itself.
 */
package app.tv.ui;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.GlideException;
import com.melvizo.tvapp.HomeActivity;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.DataSource;

public class ShowPreviousListener implements RequestListener {
    public final HomeActivity activity;
    public ShowPreviousListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onResourceReady(Object result, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        Drawable d =(Drawable)result;
        // This acts on switcher, not switcher2, which the matching next-view listener uses.
        this.activity.switcher.showPrevious();
        return false;
    }



    @Override
    public boolean onLoadFailed(GlideException error, Object model, Target target, boolean isFirstResource) {
        // Returning false keeps Glide's default failure path, so the switcher stays where it is.
        return false;
    }
}
