/*
 * Toggles a channel's favourite state on the server and reports the outcome. doInBackground calls
 * the fav endpoint for the channel code with the player's static session, and stores the favresult
 * text of the favaction elements in result[0], a slot shared with the caller. onPostExecute shows
 * an "added" toast when that text is "add" and a "removed" toast for any other value. If the "fav"
 * category is the one being shown, it then reloads that category so the list reflects the change.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.melvizo.tvapp.TvExoPlayerActivityNative;
import com.uflix.appv2.R;

import java.util.Objects;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FavoriteToggleTask extends AsyncTask {
    public final String                  channelCode;
    public final String[]                result;
    public final TvExoPlayerActivityNative activity;

    public FavoriteToggleTask(TvExoPlayerActivityNative activity, String channelCode, String[] result) {
        this.activity    = activity;
        this.channelCode = channelCode;
        this.result      = result;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        ApiClient xmlHelper  = new ApiClient();
        String xmlurl        = activity.getResources().getString(R.string.api_url) + "tv/fav/?channel_code=" + channelCode + "&user_loggedsession=" + TvExoPlayerActivityNative.sessionId;
        String dataFetch     = xmlHelper.fetch(xmlurl);
        Log.e("XMLURL", xmlurl);
        Log.e("XML", dataFetch);
        Document document = null;

        try {
            document = xmlHelper.parseXml(dataFetch);
        } catch(DOMException exception) {
        }

        if(document != null) {
            NodeList nodeList = document.getElementsByTagName("favaction");
            int i;
            // When there are several favaction elements, the last one's favresult is kept.
            for(i = 0; i < nodeList.getLength(); ++i) {
            	Element element = (Element) NodeListUtil.itemAt(nodeList, i);
                result[0] = xmlHelper.getElementText(element, "favresult");
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(Object p1) {
        super.onPostExecute(p1);
        // Any value other than exactly "add" shows the removed message.
        if(result[0].equals("add")) {
            Toast.makeText(activity.getApplicationContext(), "Channel Added to Favorites", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity.getApplicationContext(), "Channel Removed to Favorites", Toast.LENGTH_LONG).show();
        }
        // Objects.equals also handles a null categoryId without throwing.
        if(Objects.equals(activity.categoryId, "fav")) {
            TvExoPlayerActivityNative.selectCategory(activity, "fav");
            // Focus returns to the category gallery after the reload.
            activity.categoryGallery.requestFocus();
        }
    }
}
