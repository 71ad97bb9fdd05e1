/*
 * Reports a playback position for a movie to the server in the background. One listener URL is
 * chosen from the intent extras, with is_xxx taking precedence. When is_serie is set, an extra
 * series listener call also carries the season and episode.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.util.Log;

import com.melvizo.tvapp.MovieDetails;
import com.uflix.appv2.R;

public class MovieProgressTask extends AsyncTask {
    public final MovieDetails movie;
    public final String lastPosition;

    public MovieProgressTask(MovieDetails movieDetails, String lastPosition) {
        this.movie = movieDetails;
        this.lastPosition = lastPosition;
    }

    /**
     * The activity must have been started with extras: getExtras() returns null otherwise, and
     * each getBoolean call here would then throw.
     */
    @Override
    public Object doInBackground(Object[] objects) {
        ApiClient apiClient = new ApiClient();
        String urlVod = movie.getResources().getString(R.string.api_url)
                + "vod/listener/?movie_code=" + movie.movieCode
                + "&movie_lastposition=" + lastPosition
                + "&user_loggedsession=" + MovieDetails.session;
        String urlTv = movie.getResources().getString(R.string.api_url)
                + "vod/listener/?movie_code=" + movie.movieCode
                + "&movie_lastposition=" + lastPosition
                + "&user_loggedsession=" + MovieDetails.session;
        String endPoint = null;
        // Both candidate URLs use the vod/listener path with the same parameters, so is_serie
        // leaves this endpoint unchanged.
        if (movie.getIntent().getExtras().getBoolean("is_serie", false)) {
            endPoint = urlVod;
        } else {
            endPoint = urlTv;
        }

        boolean xxx = movie.getIntent().getExtras().getBoolean("is_xxx", false);
        String urlXxx = movie.getResources().getString(R.string.api_url)
                + "xxx/listener/?movie_code="
                + movie.movieCode
                + "&movie_lastposition="
                + lastPosition
                + "&user_loggedsession="
                + MovieDetails.session;
        // When is_xxx and is_serie are both true, this call goes to xxx/listener and the series
        // listener below is still called.
        if (xxx) {
            endPoint = urlXxx;
        }
        // The response is only logged; nothing in it changes the activity.
        String xml = apiClient.fetch(endPoint);
        Log.e("XML", xml);
        if (movie.getIntent().getExtras().getBoolean("is_serie", false)) {
            // Missing serie_season or serie_episode extras are sent as the literal na.
            String urlSerie = movie.getResources().getString(R.string.api_url)
                    + "series/listener/?serie_code="
                    + movie.movieCode
                    + "&serie_season="
                    + movie.getIntent().getExtras().getString("serie_season", "na")
                    + "&serie_episode="
                    + movie.getIntent().getExtras().getString("serie_episode", "na")
                    + "&episode_lastposition="
                    + lastPosition
                    + "&user_loggedsession="
                    + MovieDetails.session;
            String xmlListener = new ApiClient().fetch(urlSerie);
            // The session token is left out of the logged URL
            Log.e("urllistenerserie", urlSerie.substring(0, urlSerie.indexOf("&user_loggedsession=")));
            Log.e("xmlurllistenerserie", xmlListener);
        }
        return null;
    }

    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);
    }
}
