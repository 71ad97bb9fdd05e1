/*
 * Runs a content search and fills the search screen's results grid. doInBackground builds the
 * search URL from the static language code, the query and the static session id, then converts
 * every scontent element of the XML reply into a map appended to the caller's list. onPostExecute
 * runs on the UI thread. It binds that list to a CategoryAdapter, attaches click and selection
 * listeners, hides the loading indicator and tells the user when nothing was found.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.melvizo.tvapp.SearchActivity;
import com.uflix.appv2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SearchTask extends AsyncTask {
    public final SearchActivity activity;
    public final String query;
    /**
     * The background step fills this list in place. The adapter and the click listener later
     * receive the same instance, so all three share the same entries.
     */
    public final ArrayList results;
    public SearchTask(SearchActivity searchActivity, String query, ArrayList results) {
        this.activity = searchActivity;
        this.query = query;
        this.results = results;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        ApiClient apiClient = new ApiClient();
        // The query text is placed into the URL exactly as given.
        String url_query = this.activity.getResources().getString(R.string.api_url) + "search/?lang=" + SearchActivity.languageCode + "&searchfor=" + this.query + "&user_loggedsession=" + SearchActivity.sessionId;
        String data = apiClient.fetch(url_query);
        Document document = null;
        try {
            document = apiClient.parseXml(data);
        } catch (DOMException e) {

        }
        if (document != null) {
            NodeList nl = document.getElementsByTagName("scontent");
            for (int i = 0; i < nl.getLength(); i++) {
                // Each element gets a new map, so entries stay independent. Every key matches the
                // XML child tag it is read from, and the 24 keys give each result the same record
                // shape.
                Map<String, String> map = new HashMap();
                Element e = (Element) nl.item(i);
                map.put("content_type", apiClient.getElementText(e, "content_type"));
                map.put("content_code", apiClient.getElementText(e, "content_code"));
                map.put("content_poster", apiClient.getElementText(e, "content_poster"));
                map.put("content_background", apiClient.getElementText(e, "content_background"));
                map.put("content_name_en", apiClient.getElementText(e, "content_name_en"));
                map.put("content_youtubeid", apiClient.getElementText(e, "content_youtubeid"));
                map.put("content_director", apiClient.getElementText(e, "content_director"));
                map.put("content_actors", apiClient.getElementText(e, "content_actors"));
                map.put("content_year", apiClient.getElementText(e, "content_year"));
                map.put("content_studio", apiClient.getElementText(e, "content_studio"));
                map.put("content_runtime", apiClient.getElementText(e, "content_runtime"));
                map.put("content_rating", apiClient.getElementText(e, "content_rating"));
                map.put("content_imdbrating", apiClient.getElementText(e, "content_imdbrating"));
                map.put("content_country", apiClient.getElementText(e, "content_country"));
                map.put("content_audio", apiClient.getElementText(e, "content_audio"));
                map.put("content_subtitles", apiClient.getElementText(e, "content_subtitles"));
                map.put("content_description", apiClient.getElementText(e, "content_description"));
                map.put("content_available_res", apiClient.getElementText(e, "content_available_res"));
                map.put("content_tags", apiClient.getElementText(e, "content_tags"));
                map.put("content_lastpos", apiClient.getElementText(e, "content_lastpos"));
                map.put("have_package", apiClient.getElementText(e, "have_package"));
                map.put("content_seasons", apiClient.getElementText(e, "content_seasons"));
                map.put("has_mkv", apiClient.getElementText(e, "has_mkv"));
               map.put("tag1", apiClient.getElementText(e, "tag1"));
                this.results.add(map);
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);
       this.activity.resultsGrid.setVisibility(View.VISIBLE);
        // The adapter displays the same list instance that was given to the task, so no copy is
        // made between parsing and display.
        CategoryAdapter contentListAdapter = new CategoryAdapter(this.activity, this.results, 2);
       this.activity.resultsGrid.setAdapter(contentListAdapter);
        // The click listener receives this task, the results list and the value 1.
        this.activity.resultsGrid.setOnItemClickListener(new ListItemClickListener2(this, this.results, 1));
        // Both selection callbacks are empty, so moving the selection across the grid triggers no
        // action.
        this.activity.resultsGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The loader is hidden only after the adapter and listeners are in place.
        this.activity.loader.setVisibility(View.GONE);
        // A size below 1 means no scontent element was parsed. For example, a search for "xyz"
        // with no matches shows a long toast that names "xyz".
        if (this.results.size() < 1)
            Toast.makeText(this.activity.getApplicationContext(), LogHelper.startBuilder("No Results Found for &quot;").append(this.query).append("&quot; ").toString(), Toast.LENGTH_LONG).show();

    }
}
