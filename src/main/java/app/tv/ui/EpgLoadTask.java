/*
 * Loads the now-playing guide for one channel and shows up to three of its entries on the player
 * screen. In the background, the URL is built from the api_url resource plus the channel. Each
 * "show" element of the reply becomes a map with its title, start time and description, appended
 * to the shared list in document order. On the UI thread, the first entry fills the "NOW" line and
 * the second and third fill the two next-program lines. An empty list shows "Unknown Program"
 * instead.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.TvExoPlayerActivityNative;
import com.uflix.appv2.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EpgLoadTask extends AsyncTask<Object, Object, Object> {
    public final TvExoPlayerActivityNative activity;
    public final String channel;
    /**
     * Holds HashMaps keyed "title_name_tha", "start_time_human" and "desc". Entries are only
     * appended, never removed, so any entries already in the list stay ahead of the new ones and
     * are what gets shown.
     */
    public final ArrayList shows;

    public EpgLoadTask(TvExoPlayerActivityNative activity, String channel, ArrayList shows) {
        this.activity = activity;
        this.channel = channel;
        this.shows = shows;
    }

    @Override
    public Object doInBackground(Object[] unused) {
        ApiClient client2 = new ApiClient();

        String xmlurl = "";

        xmlurl += activity.getResources().getString(R.string.api_url);
        // For channel "12" the request ends in "epg/nowplaying/?channel=12"; the channel value
        // goes into the query unchanged.
        xmlurl += "epg/nowplaying/?channel=" + channel;
        String xml = client2.fetch(xmlurl);

        Log.e("XML", xml);
        Document doc = null;

        try {

            doc = client2.parseXml(xml);

        } catch (DOMException e) {
            // ignore
        }

        if (doc != null) {

            NodeList showNodes = doc.getElementsByTagName("show");

            // One map per "show" element, in the order the elements appear, which decides which
            // entry counts as current and which as next.
            for(int i = 0; i < showNodes.getLength(); ++i) {

                HashMap map = new HashMap();
                Element show = (Element)showNodes.item(i);

                map.put("title_name_tha", client2.getElementText(show, "title_name_tha"));
                map.put("start_time_human", client2.getElementText(show, "start_time_human"));
                map.put("desc", client2.getElementText(show, "desc"));

                // The list is filled on the background thread and read only in onPostExecute,
                // which AsyncTask runs after doInBackground has returned.
                shows.add(map);

            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        int listSize = this.shows.size();
        // All three lines are hidden first, so a line with no matching entry stays hidden.
        this.activity.programTitleText.setVisibility(View.INVISIBLE);
        this.activity.nextProgramText.setVisibility(View.INVISIBLE);
        this.activity.nextProgramTwoText.setVisibility(View.INVISIBLE);

        String programName;
        String startTime;
        String programEpg;

        // With two entries, the first line reads "NOW:  " plus the first title and the second
        // reads "start - title" from entry 1. The third line stays hidden from the reset above.
        if (listSize != 0) {

            programName = (String)((HashMap)this.shows.get(0)).get("title_name_tha");
            startTime = (String)((HashMap)this.shows.get(0)).get("start_time_human");
            programEpg = (String)((HashMap)this.shows.get(0)).get("desc");
            this.activity.programTitleText.setVisibility(View.VISIBLE);
            this.activity.programTitleText.setText("NOW:  " + programName);
            String nextProgramName;
            String nextStartTime;
            String nextProgram2;

            if (listSize >= 2) {

                nextProgramName = (String)((HashMap)this.shows.get(1)).get("title_name_tha");
                nextStartTime = (String)((HashMap)this.shows.get(1)).get("start_time_human");
                nextProgram2 = (String)((HashMap)this.shows.get(1)).get("desc");
                this.activity.nextProgramText.setVisibility(View.VISIBLE);
                this.activity.nextProgramText.setText(nextStartTime + " - "+ nextProgramName);

                if (listSize >= 3) {

                    String nextProgramTwoName = (String)((HashMap)this.shows.get(2)).get("title_name_tha");
                    String nextStartTimeTwo = (String)((HashMap)this.shows.get(2)).get("start_time_human");
                    String nextProgramTwo2 = (String)((HashMap)this.shows.get(2)).get("desc");
                    this.activity.nextProgramTwoText.setVisibility(View.VISIBLE);
                    this.activity.nextProgramTwoText.setText(nextStartTimeTwo +" - " + nextProgramTwoName);

                }
            }

        } else {
            // Reached when the fetch or parse failed or the reply had no "show" element. Only the
            // title line is made visible, and the two next lines are cleared as well as hidden.
            this.activity.programTitleText.setVisibility(View.VISIBLE);
            this.activity.nextProgramText.setVisibility(View.INVISIBLE);
            this.activity.nextProgramTwoText.setVisibility(View.INVISIBLE);
            this.activity.programTitleText.setText("Unknown Program");
            this.activity.nextProgramText.setText("");
            this.activity.nextProgramTwoText.setText("");
        }
    }
}
