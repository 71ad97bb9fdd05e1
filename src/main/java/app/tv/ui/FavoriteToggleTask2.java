/*
 * Sends a favorite-set request for the home activity's last content code, with the given mode and
 * the static session token, and ignores the response. Afterwards it flips the hero favorite flag
 * and switches the button label between add and remove.
 */
package app.tv.ui;

import android.os.AsyncTask;

import com.melvizo.tvapp.HomeActivity;
import com.uflix.appv2.R;

public class FavoriteToggleTask2 extends AsyncTask {
    public final HomeActivity activity;
    public final String mode;

    public FavoriteToggleTask2(HomeActivity activity, String mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public Object doInBackground(Object[] params) {
        ApiClient client = new ApiClient();
        String url = activity.getResources().getString(R.string.api_url) + "user/fav/set/vod/?movie_code=" + activity.lastContentCode + "&mode=" + mode + "&user_loggedsession=" + HomeActivity.sessionToken;
        client.fetch(url);
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        // The flip depends only on the local flag, not on anything the server returned, since the
        // fetch result is discarded.
        if (activity.heroIsFavorite) {
            activity.heroIsFavorite = false;
            activity.heroFav.setText(activity.getResources().getString(R.string.addfav));
        } else {
            activity.heroIsFavorite = true;
            activity.heroFav.setText(activity.getResources().getString(R.string.remfav));
        }
    }
}
