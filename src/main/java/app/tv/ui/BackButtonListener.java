/*
 * Routes a click to one of four actions chosen by kind, casting target to the activity type that
 * action needs, so a target of the wrong type fails with ClassCastException only when the view is
 * clicked. Kind 1 opens the trailer screen for the home hero, kind 2 toggles a movie favourite,
 * kind 3 hands the click to the series screen, and every other value exits the live player.
 */
package app.tv.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.MovieDetails;
import com.melvizo.tvapp.SerieDetails;
import com.melvizo.tvapp.TrailerActivity;
import com.melvizo.tvapp.TvExoPlayerActivityNative;

/* Click listener shared by several screens; kind picks the action */
public final class BackButtonListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public BackButtonListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 1: {
                HomeActivity home = (HomeActivity) target;
                Intent intent = new Intent(home, TrailerActivity.class);
                intent.putExtra("movie_youtubeid", home.heroYoutubeId);
                home.startActivity(intent);
                return;
            }
            case 2: {
                MovieDetails details = (MovieDetails) target;
                // The current favorite flag picks the mode: a favourite sends "rem" and anything
                // else sends "add". The task runs on the shared thread pool, so it does not queue
                // behind other AsyncTasks.
                if (details.favorite) {
                    new FavoriteToggleTask4(details, "rem").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, details);
                } else {
                    new FavoriteToggleTask4(details, "add").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, details);
                }
                return;
            }
            case 3: {
                ((SerieDetails) target).btnFavClick(view);
                return;
            }
            default: {
                TvExoPlayerActivityNative.exitOnBackButton((TvExoPlayerActivityNative) target, view);
            }
        }
    }
}
