/*
 * Fetches the saved playback position for the movie shown in MovieDetails and labels the play
 * button as resume or play. doInBackground writes the position into the shared results array, and
 * onPostExecute copies it into details.lastPosition, so results needs at least one slot.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.util.Log;

import com.melvizo.tvapp.MovieDetails;
import com.uflix.appv2.R;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LastPositionTask extends AsyncTask {
   public final MovieDetails details;
   public final String[] results;

   public LastPositionTask(MovieDetails details, String[] results) {
      this.details = details;
      this.results = results;
   }

   @Override
   public Object doInBackground(Object[] params) {
      ApiClient client = new ApiClient();
      String url = this.details.getResources().getString(R.string.api_url) + "vod/get/lastpos/?movie_code=" + this.details.movieCode + "&user_loggedsession=" + MovieDetails.session;
      String xml = client.fetch(url);
      // The default "0" means no saved position, and it stays if parsing fails or no result
      // element exists.
      this.results[0] = "0";
      Log.e("XML", xml);
      Document doc = null;

      try {
         doc = client.parseXml(xml);
      } catch (DOMException e) {
      }

      if (doc != null) {
         NodeList nodes = doc.getElementsByTagName("result");

         // If several result elements are present, the last one's lastpos wins.
         for(int i = 0; i < nodes.getLength(); ++i) {
            Element element = (Element)nodes.item(i);
            this.results[0] = client.getElementText(element, "lastpos");
         }
      }

      return null;
   }

   @Override
   public void onPostExecute(Object result) {
      super.onPostExecute(result);
      this.details.lastPosition = this.results[0];
      // Any value other than the exact string "0", for example "00", counts as a saved position
      // and shows the resume label.
      if (!this.details.lastPosition.equals("0")) {
         this.details.playButton.setText(this.details.getString(R.string.play_resume_button));
      } else {
         this.details.playButton.setText(this.details.getString(R.string.play_button));
      }

   }
}
