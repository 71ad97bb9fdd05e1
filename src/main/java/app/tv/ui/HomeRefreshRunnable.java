/*
 * Reloads the home screen's content rows (movie categories, series categories and a
 * popular-channel list) and hides the empty-content layout.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.view.View;

import com.melvizo.tvapp.HomeActivity;

import java.util.ArrayList;

public final class HomeRefreshRunnable implements Runnable {
    public final HomeActivity activity;

    public HomeRefreshRunnable(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.loadMovieCategory("new");
        activity.layoutNoContents.setVisibility(View.GONE);

        // Each run hands a fresh list to the loader. SERIAL_EXECUTOR runs the loader after any
        // tasks already queued there, one at a time.
        ArrayList popS = new ArrayList();
        AsyncTask loader = new ChannelListLoader(activity, "pop", popS);
        loader.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, activity);

        activity.loadMovieCategory("pop");
        activity.loadSeriesCategory("pop");
        activity.loadSeriesCategory("new");
        activity.loadSeriesCategory("cat_rerun1");
        activity.loadSeriesCategory("cat_rerun2");
    }
}
