/*
 * Click handler for the home screen whose action depends on a mode: mode 0 opens settings, and any
 * other mode toggles the hero item's favourite state by starting a FavoriteToggleTask2 on the
 * thread pool.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.view.View;

import com.melvizo.tvapp.HomeActivity;

public final class HomeClickListener implements android.view.View.OnClickListener {

    public final com.melvizo.tvapp.HomeActivity activity;

    public HomeClickListener(com.melvizo.tvapp.HomeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                activity.openSettings();
                return;
            default:
                // heroIsFavorite picks the request: true sends "rem" and false sends "add".
                if (activity.heroIsFavorite) {
                    new FavoriteToggleTask2(activity, "rem").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
                    return;
                } else {
                    new FavoriteToggleTask2(activity, "add").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
                    return;
                }
        }
    }

    public final int mode;
}
