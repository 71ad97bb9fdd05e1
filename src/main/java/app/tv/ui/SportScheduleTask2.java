/*
 * Loads the sport match schedule and, when there are matches, shows them in the home screen's
 * special category list. doInBackground fetches the tv/sport endpoint, turns each match element
 * into a HashMap of fourteen fields keyed by tag name and appends it to the shared matches list.
 * onPostExecute shows the section's title and list, binds a CategoryAdapter in mode 3 and a click
 * listener, and then hides the loader whether or not any matches arrived.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.Tv_Home;
import com.uflix.appv2.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SportScheduleTask2 extends AsyncTask {
    public final Tv_Home home;
    /**
     * Only appended to, never cleared here, so entries already in the list stay ahead of the new
     * matches.
     */
    public final ArrayList matches;

    public SportScheduleTask2(Tv_Home activity, ArrayList items) {
        this.home = activity;
        this.matches = items;
    }

    @Override
    public Object doInBackground(Object[] params) {
        ApiClient client = new ApiClient();
        String url = home.getResources().getString(R.string.api_url) + "tv/sport/";
        String xml = client.fetch(url);

        Log.e("XML_url", url);
        Log.e("XML", xml);

        Document doc = null;
        try { doc = client.parseXml(xml); } catch (DOMException ignored) {}

        if (doc != null) {
            NodeList nodes = doc.getElementsByTagName("match");
            for (int i = 0; i < nodes.getLength(); i++) {
                // A new map for each match keeps the list entries from sharing one map.
                HashMap map = new HashMap();
                Element el = (Element) nodes.item(i);
                map.put("match_league", client.getElementText(el, "match_league"));
                map.put("match_country", client.getElementText(el, "match_country"));
                map.put("match_home", client.getElementText(el, "match_home"));
                map.put("match_away", client.getElementText(el, "match_away"));
                map.put("match_home_logo", client.getElementText(el, "match_home_logo"));
                map.put("match_away_logo", client.getElementText(el, "match_away_logo"));
                map.put("match_date", client.getElementText(el, "match_date"));
                map.put("match_date_end", client.getElementText(el, "match_date_end"));
                map.put("match_channel1", client.getElementText(el, "match_channel1"));
                map.put("match_channel1_icon", client.getElementText(el, "match_channel1_icon"));
                map.put("match_channel2", client.getElementText(el, "match_channel2"));
                map.put("match_channel2_icon", client.getElementText(el, "match_channel2_icon"));
                map.put("match_active", client.getElementText(el, "match_active"));
                map.put("match_title", client.getElementText(el, "match_title"));
                matches.add(map);
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        matches.size();
        Log.e("SportSchedule", matches.toString());
        // With zero matches the title and list keep their current visibility and nothing is bound.
        if (matches.size() != 0) {
            home.textCatSpl.setVisibility(View.VISIBLE);
            home.listCatSpl.setVisibility(View.VISIBLE);
            CategoryAdapter adapter = new CategoryAdapter(home, matches, 3);
            home.listCatSpl.setAdapter(adapter);
            // The listener gets the same list as the adapter, so a clicked position refers to the
            // entry drawn at that row; it is built with mode 2 and this task as its holder.
            home.listCatSpl.setOnItemClickListener(new ContentClickListener4(this, matches, 2));
        }
        // Outside the if, so the loader is hidden even when no match was parsed.
        home.loader.setVisibility(View.GONE);
    }
}
