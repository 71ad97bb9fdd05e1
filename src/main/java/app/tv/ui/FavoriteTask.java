/*
 * Runs a favorite toggle for one channel off the main thread. doInBackground calls the tv/fav
 * endpoint with the channel code and the static session token from HomeActivity, parses the XML
 * reply and writes the favresult text into favResult[0]. onPostExecute then reads that slot on the
 * main thread and shows a toast on HomeActivity.currentActivity saying whether the channel was
 * added or removed. The result travels through the one-element array supplied by the caller, not
 * through the AsyncTask result, which is always null.
 */
package app.tv.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.melvizo.tvapp.HomeActivity;
import com.uflix.appv2.R;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// AsyncTask to add/remove from favorites
public class FavoriteTask extends AsyncTask {
    
    public final HomeActivity activity;
    
    public final String channelCode;
    /**
     * One-element holder shared with the caller. doInBackground writes slot 0, and onPostExecute
     * reads it once the background work has finished.
     */
    public final String[] favResult;
    
    public FavoriteTask(HomeActivity activity, String channelCode, String[] favResult) {
        this.activity = activity;
        this.channelCode = channelCode;
        this.favResult = favResult;
    }
    
    @Override
    public Object doInBackground(Object ... params) {
        ApiClient apiClient = new ApiClient();
        String urlString = activity.getResources().getString(R.string.api_url) + "tv/fav/?channel_code=" + channelCode + "&user_loggedsession=" + HomeActivity.sessionToken;
        String xmlString = apiClient.fetch(urlString);
        // Log the URL without the session token
        Log.e("XMLURL", urlString.substring(0, urlString.indexOf("&user_loggedsession=")));
        Document doc = null;
        try {
            doc = apiClient.parseXml(xmlString);
        } catch (DOMException e) {
        }
        if (doc != null){
            NodeList nl = doc.getElementsByTagName("favaction");
            // If the reply holds several favaction elements, each one overwrites slot 0 and the
            // last one wins.
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element)NodeListUtil.itemAt(nl, i);
                favResult[0] = apiClient.getElementText(e, "favresult");
            }
        }
        
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Change Toast as per favorite action
        String text;
        Activity targetActivity;
        // Only the exact text "add" gives the added message. Any other value shows the removal
        // message.
        if (favResult[0].equals("add")) {
            targetActivity = HomeActivity.currentActivity;
            text = "Channel Added to Favorites";
        } else {
            targetActivity = HomeActivity.currentActivity;
            text = "Channel Removed to Favorites";
        }
        Toast.makeText(targetActivity, text, Toast.LENGTH_LONG).show();
    }
    
}
