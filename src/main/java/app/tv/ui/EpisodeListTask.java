/*
 * Fetches the episode list for one season of a series and shows it in the activity's grid.
 * doInBackground requests the episodes for the activity's serieCode and season. It copies each
 * episode element's fields into a map tagged with that series code and season, and appends the map
 * to the caller's episodes list. onPostExecute binds that list to the grid through a
 * ContentListAdapter2, attaches the click listener, jumps to the scroll position saved in
 * preferences and hides the loader.
 */
package app.tv.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.SerieEpisodes;
import com.uflix.appv2.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EpisodeListTask extends AsyncTask {
    public final SerieEpisodes activity;
    public final ArrayList     episodes;

    @Override
    public void onPostExecute(Object p1) {
        super.onPostExecute(p1);
        ContentListAdapter2 adapter = new ContentListAdapter2(activity.getApplicationContext(), episodes, 0);
        activity.episodeGrid.setVisibility(View.VISIBLE);
        activity.episodeGrid.setAdapter(adapter);
        // The listener gets this task and the same list object that the adapter shows.
        activity.episodeGrid.setOnItemClickListener(new ListItemClickListener2(this, episodes, 3));
        // If the eps_scroll_pos key is missing, this returns 0, the first item.
        activity.scrollPosition = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).getInt("eps_scroll_pos", 0);
        Log.d("ScrollTo", String.valueOf(activity.scrollPosition));
        // setSelection comes after setAdapter because it selects a position within the adapter
        // that was just set.
        activity.episodeGrid.setSelection(activity.scrollPosition);
        activity.episodeGrid.requestFocus();
        activity.saveScrollPosition(0);
        // The loader is hidden last, after the grid has been filled, positioned and focused.
        activity.loader.setVisibility(View.GONE);
    }

    public EpisodeListTask(SerieEpisodes activity, ArrayList episodes) {
        this.activity = activity;
        this.episodes = episodes;
    }

    @Override
    public Object doInBackground(Object[] args) {
        ApiClient sysapp  = new ApiClient();
        String xmlurl = activity.getResources().getString(R.string.api_url) + "series/get/episodes/?serie_code=" + activity.serieCode + "&season=" + activity.season + "&user_loggedsession=" + SerieEpisodes.sessionId;
        String dataFetch = sysapp.fetch(xmlurl);
        // The logged URL is cut at the session parameter, which keeps the session id out of the
        // log. For example, ".../?serie_code=12&season=1&user_loggedsession=abc" is logged as
        // ".../?serie_code=12&season=1".
        Log.e("xmlurl", xmlurl.substring(0, xmlurl.indexOf("&user_loggedsession=")));
        Log.e("XML", dataFetch);
        Document document = null;

        try {
            document = sysapp.parseXml(dataFetch);
        } catch(DOMException exception) {
        }

        if(document != null) {
            NodeList nodeList = document.getElementsByTagName("episode");
            int i;
            for(i = 0; i < nodeList.getLength(); ++i) {
                // Each episode gets a new map; the series code and season are stored as strings
                // through String.valueOf next to the fields read from the element.
                HashMap cache      = new HashMap();
                Element nodeToElem = (Element)nodeList.item(i);
                cache.put("serie_code", String.valueOf(activity.serieCode));
                cache.put("selected_season", String.valueOf(activity.season));
                cache.put("ep_id", sysapp.getElementText(nodeToElem, "ep_id"));
                cache.put("ep_number", sysapp.getElementText(nodeToElem, "ep_number"));
                cache.put("ep_title", sysapp.getElementText(nodeToElem, "ep_title"));
                cache.put("ep_subtitles", sysapp.getElementText(nodeToElem, "ep_subtitles"));
                cache.put("ep_audios", sysapp.getElementText(nodeToElem, "ep_audios"));
                cache.put("ep_thumbnail", sysapp.getElementText(nodeToElem, "ep_thumbnail"));
                cache.put("available_res", sysapp.getElementText(nodeToElem, "available_res"));
                cache.put("episode_lastposition", sysapp.getElementText(nodeToElem, "episode_lastposition"));
                cache.put("ep_duration", sysapp.getElementText(nodeToElem, "ep_duration"));
                cache.put("has_mkv", sysapp.getElementText(nodeToElem, "has_mkv"));
                episodes.add(cache);
            }
        }

        return null;
    }

}
