/*
 * Sends a favourite set request for a video in the background, then flips the hero banner's
 * favourite flag and button label on the UI thread.
 */
package app.tv.ui;

import android.os.AsyncTask;

import com.melvizo.tvapp.Tv_Home;
import com.uflix.appv2.R;

public class FavoriteToggleTask3 extends AsyncTask {
   public final Tv_Home home;
   public final String mode;

   public FavoriteToggleTask3(Tv_Home home, String mode) {
      this.home = home;
      this.mode = mode;
   }

   @Override
   public Object doInBackground(Object[] params) {
      ApiClient client = new ApiClient();
      // The response is not read, so the UI flips in onPostExecute whatever the server returns.
      client.fetch(this.home.getResources().getString(R.string.api_url) + "user/fav/set/vod/?" + ("movie_code=" + (String) null + "&mode=" + this.mode + "&user_loggedsession=" + Tv_Home.sessionId));
      return null;
   }

   @Override
   public void onPostExecute(Object result) {
      super.onPostExecute(result);
      // Toggles the local state: true becomes false with the add label, and false becomes true
      // with the remove label.
      if (this.home.heroIsFavorite) {
         this.home.heroIsFavorite = Boolean.FALSE;
         this.home.heroFav.setText(this.home.getResources().getString(R.string.addfav));
      } else {
         this.home.heroIsFavorite = Boolean.TRUE;
         this.home.heroFav.setText(this.home.getResources().getString(R.string.remfav));
      }

   }
}
