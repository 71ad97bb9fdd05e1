/*
 * On a worker thread it asks the API for one category's channels, using PrivateActivity's static
 * language and session, and adds one map per channel element to the shared list. On the main
 * thread it then shows the grid, with an adapter and click listener over that same list, and hides
 * the loading view.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.PrivateActivity;
import com.uflix.appv2.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/* Loads the private ("tv_99") channel list of PrivateActivity into its grid */
public class SeriesListTask extends AsyncTask {
    public final PrivateActivity activity;
    public final String categoryId;
    /**
     * Filled in place in the background and then handed to the adapter and the listener, so all
     * three share one list.
     */
    public final ArrayList channels;

    public SeriesListTask(PrivateActivity activity, String categoryId, ArrayList channels) {
        this.activity = activity;
        this.categoryId = categoryId;
        this.channels = channels;
    }

    @Override
    public Object doInBackground(Object[] params) {
        ApiClient client = new ApiClient();
        String url = activity.getResources().getString(R.string.api_url) + "tv/ch/get/cat/?lang=" + PrivateActivity.language
                + "&catid=" + categoryId + "&user_loggedsession=" + PrivateActivity.session;
        String xml = client.fetch(url);
        Log.e("XML", xml);

        Document doc = null;
        // A DOMException while parsing leaves doc null, so no channels are added; the grid is
        // still shown, and it is empty unless the list already held entries.
        try {
            doc = client.parseXml(xml);
        } catch (DOMException e) {
        }
        if (doc != null) {
            NodeList nl = doc.getElementsByTagName("channel");
            for (int i = 0; i < nl.getLength(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                Element e = (Element) nl.item(i);
                map.put("channel_code", client.getElementText(e, "channel_code"));
                map.put("channel_name", client.getElementText(e, "channel_name"));
                map.put("channel_icon", client.getElementText(e, "channel_icon"));
                map.put("have_package", client.getElementText(e, "have_package"));
                channels.add(map);
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        activity.movieGrid.setVisibility(View.VISIBLE);
        activity.movieGrid.setAdapter(new ChannelListAdapter(activity, channels, 0));
        activity.movieGrid.setOnItemClickListener(new ListItemClickListener2(this, channels, 0));
        activity.loader.setVisibility(View.GONE);
    }
}
