/*
 * Loads the popular video-on-demand catalog as a guest. When activity.cacheExpired is true it
 * always uses the network; otherwise it reads a private "loginitems" cache file and falls back to
 * the network only if that file is missing. Each movie element becomes a HashMap appended to the
 * caller's movies list. On the UI thread, the first twenty backgrounds and posters are then copied
 * into the caller's arrays, and a BackgroundRotator is scheduled on activity.timer to run every
 * ten seconds.
 */
package app.tv.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.melvizo.tvapp.MainActivity;
import com.uflix.appv2.R;

import app.tv.background.BackgroundRotator;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MovieCatalogLoader extends AsyncTask{

    public final MainActivity activity;
    /**
     * Shared with the caller and filled from the background thread. Each map uses content_* keys.
     */
    public final ArrayList movies;
    /**
     * Both arrays need at least min(20, movies.size()) slots, or the copy loop runs past their
     * end.
     */
    public final String[] backgrounds;
    public final String[] posters;

    public MovieCatalogLoader(final MainActivity context, final ArrayList movies, final String[] backgrounds, final String[] posters) {
        this.activity = context;
        this.movies = movies;
        this.backgrounds = backgrounds;
        this.posters = posters;
    }

    @Override
    public void onPostExecute(final Object result) {
        super.onPostExecute(result);

        // The copy stops at 20. With 35 movies, indices 0 to 19 are filled; with 7 movies, only 0
        // to 6 are filled and later slots keep their old values.
        for(int j=0; j < 20 && j < movies.size(); j++) {
            Log.d("background", (String) ((HashMap) this.movies.get(j)).get("content_background"));
            backgrounds[j] = (String) ((HashMap) movies.get(j)).get("content_background");
            posters[j] = (String) ((HashMap) movies.get(j)).get("content_poster");
        }

        // A one-element array gives the rotator a counter it can change in place.
        final int[] count = {0};
        Log.d("imagecount", String.valueOf(backgrounds.length));
        // This Handler is created on the UI thread, so runnables posted from the timer thread run
        // on the main looper.
        final Handler handler = new Handler();
        final Runnable rotateImage = new BackgroundRotator(this, backgrounds, count, posters, 1);
        activity.timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handler.post(rotateImage);
            }
        }, 50, 10 * 1000);

    }

    @Override
    public Object doInBackground(final Object[] params) {
        ApiClient api = new ApiClient();
        String vodCatalogURL = activity.getResources().getString(R.string.api_url) + "vod/get/cat/?catid=pop" + "&user_loggedsession=guest";

        String xml = "";
        if (activity.cacheExpired) {
            xml = api.fetch(vodCatalogURL);
            android.util.Log.d("XMLURL (Login)", vodCatalogURL);
            try {
                // A response containing "nosession" is neither cached nor timestamped.
                if (!xml.contains("nosession")) {
                    FileOutputStream fos = activity.openFileOutput(
                            "loginitems", Context.MODE_PRIVATE);
                    fos.write(xml.getBytes());
                    fos.close();

                    SharedPreferences userInfo = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = userInfo.edit();
                    // Stores activity.secs under login_last_cache as the time of this cache write.
                    editor.putInt("login_last_cache", activity.secs);
                    editor.commit();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            StringBuffer stringBuilder = new StringBuffer("");

            // Try to load the last cached content first
            FileInputStream fIn;
            try {
                fIn = activity.openFileInput("loginitems");
                InputStreamReader isr = new InputStreamReader(fIn);
                BufferedReader buffreader = new BufferedReader(isr);

                // readLine drops line breaks, so the cached XML is joined back together without
                // newlines.
                String readString = buffreader.readLine();
                while (readString != null) {
                    stringBuilder.append(readString);
                    readString = buffreader.readLine();
                }

                isr.close();

                // xml is assigned only after the whole file has been read, so an IOException while
                // reading leaves it as the empty string.
                xml = stringBuilder.toString();
                android.util.Log.d("XMLCache (Login)", xml);
            } catch (FileNotFoundException e) {
                // Cache File not found
                xml = api.fetch(vodCatalogURL);
                android.util.Log.d("XMLURL (Login)", vodCatalogURL);
                // On this path the timestamp is written even when writing the file fails, unlike
                // the cacheExpired path, where a write error skips it.
                if (!xml.contains("nosession")) {
                    try {
                        FileOutputStream fos = activity.openFileOutput(
                                "loginitems", Context.MODE_PRIVATE);
                        fos.write(xml.getBytes());
                        fos.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                    SharedPreferences userInfo = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = userInfo.edit();
                    editor.putInt("login_last_cache", activity.secs);
                    editor.commit();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Document doc = null;
        try {
            // A DOMException is swallowed. doc then stays null, and no movies are added.
            doc = api.parseXml(xml);
        } catch (DOMException ignored) {

        }
        if (doc != null) {
            NodeList movieNodes = doc.getElementsByTagName("movie");

            // looping through all movie nodes <movie>
            for (int i = 0; i < movieNodes.getLength(); i++) {
                // creating new HashMap
                HashMap<String, String> map = new HashMap<String, String>();
                Element p = (Element) movieNodes.item(i);
                // The movie_* tags are copied under shared content_* keys, the same keys
                // ContentClickListener reads (content_code, content_poster, content_name_en).
                map.put("content_type", "movie");

                // adding each child node to HashMap key => value
                map.put("content_code",
                        api.getElementText(p, "movie_code"));
                map.put("content_name_en",
                        api.getElementText(p, "movie_name_en"));
                map.put("content_youtubeid",
                        api.getElementText(p, "movie_youtubeid"));
                map.put("content_director",
                        api.getElementText(p, "movie_director"));
                map.put("content_actors",
                        api.getElementText(p, "movie_actors"));
                map.put("content_year",
                        api.getElementText(p, "movie_year"));
                map.put("content_poster",
                        api.getElementText(p, "movie_poster"));
                map.put("content_background",
                        api.getElementText(p, "movie_background"));
                map.put("content_studio",
                        api.getElementText(p, "movie_studio"));
                map.put("content_runtime",
                        api.getElementText(p, "movie_runtime"));
                map.put("content_rating",
                        api.getElementText(p, "movie_rating"));
                map.put("content_imdbrating",
                        api.getElementText(p, "movie_imdbrating"));
                // available_res, has_mkv and tag1 keep their tag names, while lastpos is stored as
                // content_lastpos.
                map.put("available_res", api.getElementText(p, "available_res"));
                map.put("content_description",
                        api.getElementText(p, "movie_description"));

                map.put("content_audio", api.getElementText(p,
                        "movie_audio"));
                map.put("content_audio_id",
                        api.getElementText(p, "movie_audio_id"));
                map.put("content_subtitles",
                        api.getElementText(p, "movie_subtitles"));

                map.put("content_lastpos",
                        api.getElementText(p, "lastpos"));

                map.put("has_mkv",
                        api.getElementText(p, "has_mkv"));

                map.put("tag1",
                        api.getElementText(p, "tag1"));

                // The map is added on the background thread; onPostExecute reads the list only
                // after that.
                movies.add(map);
            }
        }

        return null;
    }
}
