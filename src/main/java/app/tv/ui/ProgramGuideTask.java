/*
 * Fetches the now-playing program guide for one channel on a background thread and appends each
 * show element, as a map, to the caller's programs list. On the UI thread it first hides all three
 * guide labels. It then shows the first entry with a "LIVE - " prefix and the second and third
 * entries with their start times. When the list is empty, it shows "Unknown Program" instead.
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

/**
 * Loads the now-playing guide of a channel and shows up to three entries
 */
public class ProgramGuideTask extends AsyncTask {

    public final String channel;
    public final Tv_Home home;
    /**
     * Entries are appended and never cleared, so reusing a list across runs keeps older entries at
     * its front.
     */
    public final ArrayList programs;

    public ProgramGuideTask(final Tv_Home context, final String channel, final ArrayList channels) {
        this.home = context;
        this.channel = channel;
        this.programs = channels;
    }

    /**
     * Load the data in background
     * (In this case, it is the xml data)
     */
    @Override
    public Object doInBackground(final Object[] params) {

        ApiClient api = new ApiClient();
        // The channel value is appended without URL encoding.
        String searchURL = home.getResources().getString(R.string.api_url) +
                "epg/nowplaying/?channel=" + channel;
        String xml = api.fetch(searchURL);

        Log.e( "XML", xml);
        Document doc = null;
        try {
            doc = api.parseXml(xml);
        } catch (DOMException ignored) {

        }
        if (doc != null) {
            // Only the title_name_tha, start_time_human and desc fields are kept for each show.
            NodeList shows = doc.getElementsByTagName("show");

            // looping through all show nodes <show>
            for (int i = 0; i < shows.getLength(); i++) {

                // creating new HashMap
                HashMap<String, String> map = new HashMap<>();
                Element p = (Element) shows.item(i);

                // adding each child node to HashMap key => value
                map.put("title_name_tha",
                        api.getElementText(p, "title_name_tha"));
                map.put("start_time_human",
                        api.getElementText(p, "start_time_human"));
                map.put("desc", api.getElementText(p, "desc"));

                programs.add(map);
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(final Object result) {
        super.onPostExecute(result);

        // Counts every entry in the list, including any left over from earlier runs.
        int programCount = programs.size();

        // All three labels start hidden, so only the branches below decide which ones appear.
        home.epg1.setVisibility(View.GONE);
        home.epg2.setVisibility(View.GONE);
        home.epg3.setVisibility(View.GONE);

        if(programCount != 0) {
            String epg1 = (String) ((HashMap) programs.get(0)).get("title_name_tha");
            String epg1Time = (String) ((HashMap) programs.get(0)).get("start_time_human");
            String epg1Tab = (String) ((HashMap) programs.get(0)).get("desc");

            home.epg1.setVisibility(View.VISIBLE);
            // The first entry's start time is not shown; it is labelled as live instead.
            home.epg1.setText("LIVE - " + epg1);

            if(programCount >= 2) {
                String epg2 = (String) ((HashMap) programs.get(1)).get("title_name_tha");
                String epg2Time = (String) ((HashMap) programs.get(1)).get("start_time_human");
                String epg2Tab = (String) ((HashMap) programs.get(1)).get("desc");

                home.epg2.setVisibility(View.VISIBLE);
                // With exactly two entries, the second is shown with its time and the third label
                // stays hidden.
                home.epg2.setText(epg2Time + " - " + epg2);

                if(programCount >= 3) {
                    String epg3 = (String) ((HashMap) programs.get(2)).get("title_name_tha");
                    String epg3Time = (String) ((HashMap) programs.get(2)).get("start_time_human");
                    String epg3Tab = (String) ((HashMap) programs.get(2)).get("desc");

                    home.epg3.setVisibility(View.VISIBLE);
                    home.epg3.setText(epg3Time + " - " + epg3);
                }
            }
        } else {

            // An empty list makes all three labels visible, but only the first carries text.
            home.epg1.setVisibility(View.VISIBLE);
            home.epg2.setVisibility(View.VISIBLE);
            home.epg3.setVisibility(View.VISIBLE);

            home.epg1.setText("Unknown Program");
            home.epg2.setText("");
            home.epg3.setText("");
        }
    }
}
