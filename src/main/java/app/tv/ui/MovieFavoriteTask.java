/*
 * Looks up whether the movie on the details screen is one of the signed-in user's favourites, then
 * sets the screen's favourite flag and button text. doInBackground builds the request from the API
 * base URL, the movie code and the static session token, fetches and parses the XML and keeps the
 * isfav text of the last movie element in the shared slot. onPostExecute maps "0" to not a
 * favourite and any other value to a favourite.
 */
package app.tv.ui;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;

import com.melvizo.tvapp.MovieDetails;
import com.uflix.appv2.R;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MovieFavoriteTask extends AsyncTask {
    public final MovieDetails details;
    public final String[] result;

    public MovieFavoriteTask(MovieDetails activity, String[] resultHolder) {
        this.details = activity;
        this.result = resultHolder;
    }

    @Override
    public Object doInBackground(Object[] params) {
        ApiClient client = new ApiClient();
        String url = details.getResources().getString(R.string.api_url)
                + "user/fav/get/vod/?movie_code=" + details.movieCode
                + "&user_loggedsession=" + MovieDetails.session;
        String xml = client.fetch(url);
        // Set after the fetch but before parsing, so an unparsable response or one without a movie
        // element leaves "0" and the add label is shown.
        result[0] = "0";
        // the session token is left out of the log
        Log.e("XMLURL", url.substring(0, url.indexOf("&user_loggedsession=")));
        Log.e("XML", xml);
        Document doc = null;
        try { doc = client.parseXml(xml); } catch (DOMException ignored) {}
        if (doc != null) {
            NodeList nodes = doc.getElementsByTagName("movie");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element el = (Element) nodes.item(i);
                result[0] = client.getElementText(el, "isfav");
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        Button favButton;
        Resources resources;
        int textRes;
        // Any value other than "0", including an empty string, counts as a favourite.
        if (this.result[0].equals("0")) {
            details.favorite = Boolean.FALSE;
            favButton = details.favButton;
            resources = details.getResources();
            textRes = R.string.addfav;
        } else {
            details.favorite = Boolean.TRUE;
            favButton = details.favButton;
            resources = details.getResources();
            textRes = R.string.remfav;
        }
        favButton.setText(resources.getString(textRes));
    }
}
