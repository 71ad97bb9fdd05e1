/*
 * One click listener shared by several screens, where the integer mode picks the action and the
 * class the stored activity is cast to. Modes 0 and 2 open the trailer screen with the screen's
 * YouTube id. Mode 1 focuses the search field and shows the soft keyboard, mode 3 closes the
 * episodes screen, and mode 4 hands the click to the player's overlay handler. Any other value
 * toggles the hero item's favourite state on the home screen. A mode that does not match the
 * activity's class fails with a ClassCastException at click time, not at construction.
 */
package app.tv.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melvizo.tvapp.MovieDetails;
import com.melvizo.tvapp.SearchActivity;
import com.melvizo.tvapp.SerieDetails;
import com.melvizo.tvapp.SerieEpisodes;
import com.melvizo.tvapp.TrailerActivity;
import com.melvizo.tvapp.TvExoPlayerActivityNative;
import com.melvizo.tvapp.Tv_Home;

public final class ActionClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * Typed as Object so one field can hold any of the screen types; each case casts it back to
     * the one it expects.
     */
    public final Object target;

    public ActionClickListener(AppCompatActivity activity, int mode) {
        this.mode = mode;
        this.target = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                MovieDetails details = (MovieDetails) target;
                Intent intent = new Intent(details, TrailerActivity.class);
                intent.putExtra("movie_youtubeid", details.youtubeId);
                details.startActivity(intent);
                return;
            }
            case 1: {
                SearchActivity search = (SearchActivity) target;
                // Making the field focusable in touch mode before requestFocus lets it take focus
                // on touch devices too, and showSoftInput only attaches the keyboard to a view
                // that has focus.
                search.searchInput.setFocusable(true);
                search.searchInput.setFocusableInTouchMode(true);
                search.searchInput.requestFocus();
                search.getApplicationContext();
                ((InputMethodManager) search.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(search.searchInput, InputMethodManager.SHOW_IMPLICIT);
                return;
            }
            case 2: {
                SerieDetails details = (SerieDetails) target;
                Intent intent = new Intent(details, TrailerActivity.class);
                intent.putExtra("movie_youtubeid", details.youtubeId);
                details.startActivity(intent);
                return;
            }
            case 3: {
                SerieEpisodes activity = (SerieEpisodes) target;
                activity.finish();
                return;
            }
            case 4: {
                TvExoPlayerActivityNative.onOverlayClick((TvExoPlayerActivityNative) target, view);
                return;
            }
            default: {
                Tv_Home home = (Tv_Home) target;
                // The current flag picks the request: "rem" when the hero is already a favourite,
                // "add" otherwise. The home activity is passed both to the constructor and as the
                // execute parameter. The thread pool executor lets the task run beside other
                // AsyncTasks instead of queuing behind them on the default serial executor.
                if (home.heroIsFavorite) {
                    new FavoriteToggleTask3(home, "rem").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, home);
                } else {
                    new FavoriteToggleTask3(home, "add").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, home);
                }
            }
        }
    }
}
