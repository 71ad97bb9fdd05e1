/*
 * Loads the sports match schedule in the background and shows it in the sport screen's grid.
 * doInBackground fetches the tv/sport/ endpoint and appends one string map per match element to
 * the shared matches list. onPostExecute runs on the UI thread only after that and binds the list
 * to the grid through MatchListAdapter. When the list is empty, it hides the grid and shows the
 * textdata view instead. The progress bar is hidden either way.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.SportActivity;
import com.uflix.appv2.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SportScheduleTask extends AsyncTask {
    public final SportActivity activity;
    public final ArrayList matches;


    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        matches.size();
        Log.e("SportSchedule", matches.toString());
        // An unparsable reply and a reply with no match elements both leave the list empty and
        // reach the else branch.
        if (matches.size() != 0) {
            activity.gridView1.setVisibility(View.VISIBLE);
            MatchListAdapter matchListAdapter = new MatchListAdapter(activity, matches);
            activity.gridView1.setAdapter(matchListAdapter);
            // Row clicks go to an ItemClickListener given this task, the same list and the value
            // 1.
            activity.gridView1.setOnItemClickListener(new ItemClickListener(this, matches, 1));
        } else {
            activity.gridView1.setVisibility(View.GONE);
            activity.textdata.setVisibility(View.VISIBLE);
        }
        activity.progBar.setVisibility(View.GONE);


    }

    public SportScheduleTask(SportActivity activity, ArrayList matches) {
        this.activity = activity;
        this.matches = matches;

    }

    @Override
    public Object doInBackground(Object[] arg0) {
        ApiClient httpClient = new ApiClient();
        String url = activity.getResources().getString(R.string.api_url) + "tv/sport/";
        String xml = httpClient.fetch(url);
        Log.e("XML_url", url);
        Log.e("XML", xml);

        Document doc = null;
        try {
            doc = httpClient.parseXml(xml);

        } catch (DOMException e) {
        }

        if (doc != null) {

            // Each match becomes a map with 14 entries keyed by its child element names: league
            // and country, both teams and their logos, start and end dates, two channels with
            // icons, title and active flag. The list is only appended to, so rows already in it
            // when the task starts are kept.
            NodeList nl = doc.getElementsByTagName("match");

            // looping through all <match> nodes
            for (int i = 0; i < nl.getLength(); i++) {
                // creating new HashMap
                HashMap<String, String> map = new HashMap<String, String>();
                Element e = (Element) nl.item(i);
                // adding each child node to HashMap key => value
                map.put("match_league", httpClient.getElementText(e, "match_league"));
                map.put("match_country", httpClient.getElementText(e, "match_country"));
                map.put("match_home", httpClient.getElementText(e, "match_home"));
                map.put("match_away", httpClient.getElementText(e, "match_away"));
                map.put("match_home_logo", httpClient.getElementText(e, "match_home_logo"));
                map.put("match_away_logo", httpClient.getElementText(e, "match_away_logo"));
                map.put("match_date", httpClient.getElementText(e, "match_date"));
                map.put("match_date_end", httpClient.getElementText(e, "match_date_end"));

                map.put("match_channel1", httpClient.getElementText(e, "match_channel1"));
                map.put("match_channel1_icon", httpClient.getElementText(e, "match_channel1_icon"));
                map.put("match_channel2", httpClient.getElementText(e, "match_channel2"));
                map.put("match_channel2_icon", httpClient.getElementText(e, "match_channel2_icon"));

                map.put("match_title", httpClient.getElementText(e, "match_title"));
                map.put("match_active", httpClient.getElementText(e, "match_active"));


                // adding HashList to ArrayList
                matches.add(map);

            }

        }

        return null;
    }

}
