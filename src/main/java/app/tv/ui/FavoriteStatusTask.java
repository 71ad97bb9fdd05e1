/*
 * Asks the API whether a piece of content is in the signed-in user's favourites and updates the
 * home screen's hero favourite button to match. The content code is either the activity's last
 * content code or an explicit argument. doInBackground builds the URL with the session token,
 * fetches and parses the XML and keeps the isfav text of the last movie element in the shared
 * one-slot array. onPostExecute treats "0" as not a favourite and any other value as a favourite,
 * setting both the heroIsFavorite flag and the button label.
 */
package app.tv.ui;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;

import com.melvizo.tvapp.HomeActivity;
import com.uflix.appv2.R;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FavoriteStatusTask extends AsyncTask {
    public final HomeActivity activity;
    public final String[] result;

    /**
     * Not final because the three-argument constructor replaces the default taken from
     * lastContentCode.
     */
    public String code;

    public FavoriteStatusTask(HomeActivity activity, String[] resultHolder) {
        this.activity = activity;
        this.result = resultHolder;
        this.code = activity.lastContentCode;
    }

    // For the hero item whose code is given
    public FavoriteStatusTask(HomeActivity activity, String code, String[] resultHolder) {
        // Delegating reads activity.lastContentCode first, and that value is then overwritten with
        // the given code.
        this(activity, resultHolder);
        this.code = code;
    }

    @Override
    public Object doInBackground(Object[] params) {
        // Defaulting to "0" before the request means a failed fetch, a failed parse or a response
        // with no movie element all read as not a favourite.
        result[0] = "0";
        ApiClient client = new ApiClient();
        String url = activity.getResources().getString(R.string.api_url) + "user/fav/get/vod/?movie_code=" + code + "&user_loggedsession=" + HomeActivity.sessionToken;
        String xml = client.fetch(url);
        // the session token is left out of the log
        Log.e("XMLURL", url.substring(0, url.indexOf("&user_loggedsession=")));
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
        // Any value other than "0", including an empty string, is treated as a favourite and shows
        // the remove label.
        if (this.result[0].equals("0")) {
            activity.heroIsFavorite = Boolean.FALSE;
            favButton = activity.heroFav;
            resources = activity.getResources();
            textRes = R.string.addfav;
        } else {
            activity.heroIsFavorite = Boolean.TRUE;
            favButton = activity.heroFav;
            resources = activity.getResources();
            textRes = R.string.remfav;
        }
        favButton.setText(resources.getString(textRes));
    }
}
