/*
 * Glide request listener for the home screen that moves switcher2 back one view once an image has
 * loaded.
 */
package app.tv.ui;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melvizo.tvapp.HomeActivity;

public class HomeImageListener implements RequestListener {
	public final HomeActivity activity;

	public HomeImageListener(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLoadFailed(GlideException loadResult, Object paramObject, Target paramLoadTarget, boolean paramBoolean) {
		// Returning false leaves failure handling to Glide, and no view is switched.
		return false;
	}

	@Override
	public boolean onResourceReady(Object paramTDrawable, Object paramObject, Target paramLoadTarget, DataSource paramDataSource, boolean paramBoolean) {
		Drawable drawable = (Drawable)paramTDrawable;
		// Runs only after a successful load. Returning false still lets Glide put the image on its
		// target.
		activity.switcher2.showPrevious();
		return false;
	}
}
