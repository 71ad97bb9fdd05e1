/*
 * Sends a favourite set request for one movie off the UI thread, then flips the movie's favourite
 * flag and button label and resets a stored preference value. The mode string travels only in the
 * request; the local toggle reads the current movie.favorite instead.
 */
package app.tv.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.melvizo.tvapp.MovieDetails;
import com.uflix.appv2.R;

public class FavoriteToggleTask4 extends AsyncTask {
    public final String mode;
    public final MovieDetails movie;

    public FavoriteToggleTask4(MovieDetails movieDetails, String mode) {
        this.movie = movieDetails;
        this.mode = mode;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        // The response text is not read, so onPostExecute toggles once the call returns, whatever
        // the server said.
        new ApiClient().fetch(this.movie.getResources().getString(R.string.api_url)
                + "user/fav/set/vod/?movie_code="
                + this.movie.movieCode + "&mode="
                + this.mode + "&user_loggedsession="
                + MovieDetails.session);
        return null;
    }

    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);

        if (movie.favorite) {
            movie.favorite = false;
            movie.favButton.setText(movie.getResources().getString(R.string.addfav));
        } else {
            movie.favorite = true;
            movie.favButton.setText(movie.getResources().getString(R.string.remfav));
        }

        SharedPreferences.Editor preferenceEditor = movie.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
        preferenceEditor.putInt("vod_last_cache_fav", 0);
        // commit writes synchronously on the UI thread and returns once the value is stored.
        preferenceEditor.commit();
    }
}
